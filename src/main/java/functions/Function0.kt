package functions

/**
 * Represents a function with no parameters that returns a value of type [R].
 */
public interface Function0<out R> : kotlin.Function<R> {
    /** Invokes the function. */
    public operator fun invoke(): R
}
