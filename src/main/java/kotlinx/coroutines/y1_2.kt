@file:JvmName("y1_2")

package kotlinx.coroutines

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

/**
 * Creates a new job that is a child of [parent], if one is given.
 */
fun a(parent: Job? = null): z_2 = v1_2(parent)

/**
 * Cancels the job of this context, if it has one.
 */
fun CoroutineContext.c(cause: CancellationException? = null) {
    this[Job]?.cancel(cause)
}

/**
 * Cancels this job with a cancellation exception built from [message] and [cause].
 */
fun Job.d(message: String, cause: Throwable? = null) {
    cancel(CancellationException(message, cause))
}

/**
 * Cancels this job and suspends until it has completed.
 */
suspend fun Job.g() {
    cancel()
    // join follows cancel, so this returns only after the job has fully completed, not when
    // cancellation was merely requested.
    return join()
}

/**
 * Disposes [handle] once this job completes.
 */
fun Job.h(handle: DisposableHandle): DisposableHandle =
    invokeOnCompletion(c1_2(handle))

/**
 * Throws if the job of this context, if it has one, is no longer active.
 */
fun CoroutineContext.i() {
    this[Job]?.j()
}

fun Job.j() {
    if (!isActive) throw getCancellationException()
}

/**
 * Throws IllegalStateException when the context has no Job, whereas l reports false for that case.
 */
fun CoroutineContext.k(): Job = this[Job] ?: error("Current context doesn't contain Job in it: $this")
fun CoroutineContext.l(): Boolean = this[Job]?.isActive ?: false
