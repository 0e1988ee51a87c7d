/*
 * Concrete composition local key that only this module can construct, through its internal
 * constructor.
 */
package app.local

class ProvidableCompositionLocal<T> internal constructor(
    defaultFactory: () -> T
) : CompositionLocal<T>(defaultFactory)
