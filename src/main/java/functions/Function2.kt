package functions

/**
 * Represents a function with 2 parameters mapped to a value of type [R].
 */
public interface Function2<in P1, in P2, out R> : kotlin.Function<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(p1: P1, p2: P2): R
}
