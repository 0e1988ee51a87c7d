/*
 * Orders nullable comparables with nulls first, and exposes NaturalOrder cast to any comparable
 * type.
 */
package comparators

internal object NullableComparators {
  fun <T : Comparable<T>> compareNullsFirst(a: T?, b: T?): Int = when {
    a === b -> 0
    a == null -> -1
    b == null -> 1
    else -> a.compareTo(b)
  }

  fun <T : Comparable<T>> naturalOrder() = NaturalOrder as Comparator<T>
}
