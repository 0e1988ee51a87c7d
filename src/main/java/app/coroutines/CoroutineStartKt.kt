/*
 * Starts a suspend block, or resumes a Unit continuation, through the context's interceptor with
 * cancellable resumption, so the work goes to the dispatcher instead of running in the caller's
 * frame. If creating, intercepting or resuming throws, the exception is first given to the
 * completion as a failure and then rethrown, so both the completion and the caller see it.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

// Hands the failure to the completion, then rethrows it to the caller
private fun resumeFailureAndRethrow(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    throw e
}

@InternalCoroutinesApi
public fun Continuation<Unit>.resumeWithUnitCatching(fatalCompletion: Continuation<*>) {
    try {
        // intercepted() wraps this continuation with the context's interceptor; the failure path
        // reports to fatalCompletion rather than to this continuation.
        intercepted().resumeCancellableWith(Result.success(Unit))
    }
    catch (e: Throwable) {
        resumeFailureAndRethrow(fatalCompletion, e)
    }
}

@InternalCoroutinesApi
public fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }
    catch (e: Throwable) {
        resumeFailureAndRethrow(completion, e)
    }
}

/**
 * onCancellation is handed to resumeCancellableWith unchanged; with the default null no
 * cancellation callback is passed.
 */
@InternalCoroutinesApi
public fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    }
    catch (e: Throwable) {
        resumeFailureAndRethrow(completion, e)
    }
}
