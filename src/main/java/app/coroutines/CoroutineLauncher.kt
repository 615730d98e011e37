package app.coroutines

import j4.c1_2
import j4.o_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.internal.s_2
import kotlinx.coroutines.internal.x_2
import w3.g_2

object CoroutineLauncher {
    /**
     * Use the receiver [completion] continuation to create and start coroutine for given [block].
     * It executes the block directly in the caller's thread until its first suspension point.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun<R, T> startUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        val actualCompletion = g_2.a(completion)

        val result = try {
            val context = completion.context
            // The value saved here is put back in the finally block, so it is restored even when
            // the block throws.
            val oldValue = x_2.c(context, null)
            try {
                (block as (R, Continuation<T>) -> Any?)(receiver, actualCompletion)
            } finally {
                x_2.a(context, oldValue)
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
    fun<R, T> runInEventLoop(specificEventLoop: s_2, receiver: R, block: suspend R.() -> T): Any? {
        val result: Any? = try {
            (block as (R, Continuation<T>) -> Any?)(receiver, specificEventLoop as Continuation<T>)
        } catch (exc: Throwable) {
            // A thrown exception becomes an o_2 state, so it takes the same path as a normal
            // result.
            o_2(exc)
        }

        if (result !== COROUTINE_SUSPENDED) {
            val state = specificEventLoop.R(result)

            if (state !== c1_2.b) {
                // A failed state is rethrown in the calling thread.
                if (state is o_2) throw state.a

                return c1_2.h(state)
            }
        }

        // Reached when the block suspended and also when R returned c1_2.b.
        return COROUTINE_SUSPENDED
    }
}
