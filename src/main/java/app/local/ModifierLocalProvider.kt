package app.local

import androidx.compose.ui.Modifier

/**
 * key fixes T, so value must match that local's type.
 */
@Suppress("DEPRECATION")
interface ModifierLocalProvider<T> : Modifier.Element {

    /**
     * The key under which [value] is provided.
     */
    val key: ProvidableCompositionLocal<T>

    /**
     * The value associated with the [key].
     */
    val value: T
}
