/*
 * Looks up the current value held for a given composition local key.
 */
package app.local

interface ModifierLocalReadScope {
    fun <T> getLocal(modifierLocal: CompositionLocal<T>): T
}
