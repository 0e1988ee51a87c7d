/*
 * Installs Compose UI as an activity's content. It reuses a ComposeView that is the first child of
 * the content frame, or else creates a new one. For a new view, the activity is set as lifecycle,
 * ViewModel-store and saved-state owner of the decor view before setContentView attaches it,
 * because the composition looks those owners up from the view tree.
 */
package app.compose

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.savedstate.ViewTreeSavedStateRegistryOwner

private val DEFAULT_LAYOUT_PARAMS = ViewGroup.LayoutParams(
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
)

fun ComponentActivity.setComposeContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit,
) {
    val androidContent = window.decorView.findViewById<ViewGroup>(android.R.id.content)
    // Only the first child is checked; if that child is any other view, a new ComposeView is built
    // and setContentView replaces the content.
    val existingComposeView = androidContent.getChildAt(0) as? ComposeView
    if (existingComposeView != null) {
        existingComposeView.setParentCompositionContext(parent)
        existingComposeView.setContent(content)
    } else {
        val composeView = ComposeView(this).apply {
            setParentCompositionContext(parent)
            setContent(content)
        }
        // Must run before setContentView, and only fills owners that are still null, so owners set
        // earlier are kept.
        ensureViewTreeOwners(this)
        setContentView(composeView, DEFAULT_LAYOUT_PARAMS)
    }
}

private fun ensureViewTreeOwners(application: ComponentActivity) {
    val decorView = application.window.decorView
    if (ViewTreeLifecycleOwner.get(decorView) == null) {
        ViewTreeLifecycleOwner.set(decorView, application)
    }
    if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
        ViewTreeViewModelStoreOwner.set(decorView, application)
    }
    if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
        ViewTreeSavedStateRegistryOwner.set(decorView, application)
    }
}
