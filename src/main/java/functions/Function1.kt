package functions

/**
 * Represents a function with 1 parameter.
 *
 * In this interface, the function maps its single parameter to a return value of type [R].
 */
public interface Function1<in P1, out R> : kotlin.Function<R> {
    /** Invokes the function with the specified argument [p1]. */
    public operator fun invoke(p1: P1): R
}
