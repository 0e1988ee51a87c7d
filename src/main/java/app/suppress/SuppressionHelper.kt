/*
 * Looks up Throwable.addSuppressed once through reflection, when the nested holder is first
 * touched, and calls it to attach one throwable to another; if the runtime has no such method, the
 * call does nothing.
 */
package app.suppress

import java.lang.reflect.Method
import kotlin.random.Random

/**
 * Invokes `Throwable.addSuppressed(Throwable)` through reflection when the runtime provides it,
 * and creates the default [Random].
 */
open class SuppressionHelper {

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        AddSuppressedMethod.ADD_SUPPRESSED_METHOD?.let {
            try {
                it.invoke(cause, exception)
            } catch (throwable: Throwable) {
                throw throwable
            }
        }
    }

    open fun createRandom(): Random = kotlin.random.b_2()

    private object AddSuppressedMethod {
        // Matches only the overload taking a single Throwable parameter; null when none exists.
        val ADD_SUPPRESSED_METHOD: Method? = Throwable::class.java.methods
            .find { method ->
                method.name == "addSuppressed" &&
                method.parameterTypes.singleOrNull() == Throwable::class.java
            }
        val GET_SUPPRESSED_METHOD: Method? = Throwable::class.java.methods
            .find { method -> method.name == "getSuppressed" }
    }
}
