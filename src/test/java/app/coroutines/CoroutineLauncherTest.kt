/*
 * Checks CoroutineLauncher's start helpers against a Completion that only records the result it is
 * resumed with. startUndispatched must run the block in the calling thread up to its first
 * suspension and leave the completion empty while the block is suspended. It must then hand the
 * completion either the block's value or an exception thrown before suspending. runInEventLoop
 * must return the block's value directly and rethrow its failure. The file suppresses visibility
 * errors so that it can construct the library's internal ScopeCoroutine.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CoroutineLauncherTest {
    private class Completion<T> : Continuation<T> {
        var result: Result<T>? = null
        override val context: CoroutineContext get() = EmptyCoroutineContext
        override fun resumeWith(result: Result<T>) {
            this.result = result
        }
    }

    @Test
    fun startUndispatchedRunsInTheCallersThreadUntilItsFirstSuspension() {
        var thread: Thread? = null
        var suspended: Continuation<Unit>? = null
        val completion = Completion<String>()
        // The receiver "block" is this inside the lambda, so the final value is "block done".
        CoroutineLauncher.startUndispatched<String, String>({
            thread = Thread.currentThread()
            suspendCoroutine<Unit> { suspended = it }
            "$this done"
        }, "block", completion)
        assertSame(Thread.currentThread(), thread)
        assertNull(completion.result)
        // Resuming the saved continuation runs the rest of the block, and the completion holds the
        // result before the next line runs.
        suspended!!.resume(Unit)
        assertEquals("block done", completion.result!!.getOrThrow())
    }

    @Test
    fun startUndispatchedHandsAThrowBeforeSuspendingToTheCompletion() {
        val completion = Completion<String>()
        CoroutineLauncher.startUndispatched<String, String>({ throw IllegalStateException("early") }, "block", completion)
        assertEquals("early", completion.result!!.exceptionOrNull()!!.message)
    }

    @Test
    fun runInEventLoopReturnsTheResultAndRethrowsTheFailure() {
        // 20 is the receiver, so the block returns 20 + 1 = 21.
        assertEquals(21, CoroutineLauncher.runInEventLoop(ScopeCoroutine(EmptyCoroutineContext, Completion<Int>()), 20) { this + 1 })
        val failure = assertThrows(IllegalArgumentException::class.java) {
            CoroutineLauncher.runInEventLoop(ScopeCoroutine(EmptyCoroutineContext, Completion<Int>()), 20) {
                throw IllegalArgumentException("failed")
            }
        }
        assertEquals("failed", failure.message)
    }
}
