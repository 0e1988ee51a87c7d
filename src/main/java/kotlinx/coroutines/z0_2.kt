package kotlinx.coroutines

import java.util.concurrent.Future

/**
 * A [DisposableHandle] that cancels the given future, without interrupting it, on dispose.
 */
internal class z0_2(private val u: Future<*>) : DisposableHandle {
    override fun dispose() {
        // Passing false leaves an already running task uninterrupted, so it may still run to
        // completion.
        u.cancel(false)
    }

    override fun toString(): String = "DisposableFutureHandle[$u]"
}
