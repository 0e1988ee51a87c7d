package app.local

/**
 * Stores the factory without calling it; nothing here evaluates it.
 */
fun <T> compositionLocalOf(
        /** Produces the default value of the created [ProvidableCompositionLocal]. */
        defaultFactory: () -> T
) = ProvidableCompositionLocal(defaultFactory)
