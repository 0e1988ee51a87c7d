/*
 * Function type with four inputs, contravariant in each P and covariant in R.
 */
package functions

public interface Function4<in P1, in P2, in P3, in P4, out R> : kotlin.Function<R> {
}
