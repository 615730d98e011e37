@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

object CoroutineLauncher {
    /**
     * Use the receiver [completion] continuation to create and start coroutine for given [block].
     * It executes the block directly in the caller's thread until its first suspension point.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun<R, T> startUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        val actualCompletion = probeCoroutineCreated(completion)

        val result = try {
            val context = completion.context
            // The value saved here is put back in the finally block, so it is restored even when
            // the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                (block as (R, Continuation<T>) -> Any?)(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (exc: Throwable) {
            // An exception thrown before the first suspension goes to the completion, not to the
            // caller of this method.
            actualCompletion.resumeWith(Result.failure(exc))
            return
        }

        // When the block suspended, it resumes actualCompletion itself later.
        if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
    }

    /**
     * Runs given [block] in the calling thread with [specificEventLoop] as its continuation.
     * Returns the unboxed completion state, or [COROUTINE_SUSPENDED] if the block suspended
     * or the completion has to wait.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun<R, T> runInEventLoop(specificEventLoop: ScopeCoroutine<*>, receiver: R, block: suspend R.() -> T): Any? {
        val result: Any? = try {
            (block as (R, Continuation<T>) -> Any?)(receiver, specificEventLoop as Continuation<T>)
        } catch (exc: Throwable) {
            // A thrown exception becomes a CompletedExceptionally state, so it takes the same path as a normal
            // result.
            CompletedExceptionally(exc)
        }

        if (result !== COROUTINE_SUSPENDED) {
            val state = specificEventLoop.makeCompletingOnce(result)

            if (state !== COMPLETING_WAITING_CHILDREN) {
                // A failed state is rethrown in the calling thread.
                if (state is CompletedExceptionally) throw state.cause

                return state.unboxState()
            }
        }

        // Reached when the block suspended and also when makeCompletingOnce returned COMPLETING_WAITING_CHILDREN.
        return COROUTINE_SUSPENDED
    }
}
