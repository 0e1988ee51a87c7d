/*
 * Mutable integer counter; add shifts count by a signed amount, and Int overflow wraps.
 */
package counter

data class DeltaCounter(var count: Int = 0) {
    fun add(i: Int) {
        count += i
    }
}
