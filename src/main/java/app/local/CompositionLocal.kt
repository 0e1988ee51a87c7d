/*
 * Sealed generic key type that holds a factory for its default value.
 */
package app.local

sealed class CompositionLocal<T>(
    internal val defaultFactory: () -> T
)
