/*
 * Orders values by their own compareTo; nulls throw, reversing yields ReverseOrder.
 */
package comparators

internal object NaturalOrder : Comparator<Comparable<Any>> {
  override fun compare(a: Comparable<Any>?, b: Comparable<Any>?) = a!!.compareTo(b!!)
  override fun reversed(): Comparator<Comparable<Any>> = ReverseOrder
}
