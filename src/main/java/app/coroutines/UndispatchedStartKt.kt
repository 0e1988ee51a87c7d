/*
 * Starts coroutines in the calling thread without dispatching, and runs scoped blocks to a result.
 * Each start function registers the coroutine with the debug probes, runs the body up to its first
 * suspension, and resumes the completion directly when the body returns a value; a thrown
 * exception is delivered to the completion as a failure instead of reaching the caller. The
 * InContext variants install the completion's thread context only around that first run. The
 * ScopeCoroutine helpers instead hand their result, or COROUTINE_SUSPENDED, back to a suspending
 * caller after completing the scope once, rethrowing failures with recovered stack traces.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the coroutine in the caller's thread with the completion's thread context installed
public fun <T> (suspend () -> T).startUndispatchedInContext(completion: Continuation<T>) {
    // probeCoroutineCreated returns the continuation to use from here on, so every later resume
    // goes to it rather than to the raw completion.
    val probedCompletion = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        val context = completion.context
        // The context's thread-local elements are installed for the first run only; the finally
        // block puts back the previous values even when the body throws.
        val oldValue = updateThreadContext(context, null)
        try {
            result = startCoroutineUninterceptedOrReturn(probedCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }
    catch (e: Throwable) {
        // The failure is delivered to the completion and the function returns, so the caller never
        // sees the exception and the success resume below is skipped.
        probedCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended body resumes the completion itself later, so resuming here as well would
    // complete it twice; a body returning 5 at once leads to success(5) here.
    if (result !== COROUTINE_SUSPENDED) probedCompletion.resumeWith(Result.success(result as T))
}

/**
 * Same steps as startUndispatchedInContext, with the block called on receiver.
 */
public fun <R, T> (suspend R.() -> T).startUndispatchedInContextWithReceiver(
    receiver: R, completion: Continuation<T>
) {
    val c = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            result = startCoroutineUninterceptedOrReturn(receiver, c)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }
    catch (e: Throwable) {
        c.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) c.resumeWith(Result.success(result as T))
}

// Same as above, without touching the thread context
public fun <T> (suspend () -> T).startCoroutineUndispatchedUncancellable(completion: Continuation<T>) {
    val probedCompletion = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        result = startCoroutineUninterceptedOrReturn(probedCompletion)
    }
    catch (e: Throwable) {
        probedCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) probedCompletion.resumeWith(Result.success(result as T))
}

/**
 * Same steps as startCoroutineUndispatchedUncancellable, with the block called on receiver.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedUncancellableWithReceiver(
    receiver: R, completion: Continuation<T>
) {
    val probedCompletion = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        result = startCoroutineUninterceptedOrReturn(receiver, probedCompletion)
    }
    catch (e: Throwable) {
        probedCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) probedCompletion.resumeWith(Result.success(result as T))
}

// Runs the block undispatched on this scope and returns its completed state or COROUTINE_SUSPENDED
internal fun <T, R> ScopeCoroutine<in T>.awaitScopedResult(receiver: R, block: suspend R.() -> T): Any? {
    // Exceptions thrown by the block become CompletedExceptionally, so they take the same
    // completion path as a returned value.
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce moves the scope towards completion with this result;
    // COMPLETING_WAITING_CHILDREN means the scope has not finished yet, so the caller suspends
    // until it does.
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        // recoverStackTrace uses uCont, the caller's continuation, so the rethrown exception
        // carries the caller's frames.
        throw recoverStackTrace(state.cause, uCont)
    }
    // unboxState unwraps the internal state to the plain value of type T.
    return state.unboxState()
}

// Like awaitScopedResult, but a timeout raised by this very coroutine is not rethrown
internal fun <T, R> ScopeCoroutine<in T>.awaitScopedResultOrTimeout(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val exception = state.cause
        // A TimeoutCancellationException owned by another coroutine, or any other exception, is
        // rethrown as a normal failure; only a timeout raised for this scope gets the handling
        // below.
        if (exception !is TimeoutCancellationException || exception.coroutine !== this) {
            throw recoverStackTrace(exception, uCont)
        }
        // For this scope's own timeout, an exception from the block itself wins and is thrown;
        // otherwise the block's own result is returned although the scope completed with the
        // timeout.
        if (result is CompletedExceptionally) {
            throw recoverStackTrace(result.cause, uCont)
        }
        return result
    }
    return state.unboxState()
}
