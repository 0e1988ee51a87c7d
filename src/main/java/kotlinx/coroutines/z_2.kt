/*
 * Extends Job with H, which takes a Throwable and returns a Boolean.
 */
package kotlinx.coroutines

public interface z_2 : Job {
    public fun H(cause: Throwable): Boolean
}
