package app.local

import androidx.compose.ui.Modifier

/**
 * As a Modifier.Element, a consumer can be chained into a Modifier.
 */
@Suppress("DEPRECATION")
interface ModifierLocalConsumer : Modifier.Element {

    /**
     * Receives the [ModifierLocalReadScope] through which [CompositionLocal] values
     * can be read by calling `modifierLocalReadScope.getLocal(...)`.
     */
    fun updateReadScope(modifierLocalReadScope: ModifierLocalReadScope)
}
