/*
 * Orders values descending via b.compareTo(a); nulls throw, reversing yields NaturalOrder.
 */
package comparators

internal object ReverseOrder : Comparator<Comparable<Any>> {
  override fun compare(a: Comparable<Any>?, b: Comparable<Any>?) = b!!.compareTo(a!!)
  override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
