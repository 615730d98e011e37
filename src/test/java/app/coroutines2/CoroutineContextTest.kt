/*
 * Exercises the app's own CoroutineContext with two plain elements, an interceptor stored under
 * ContinuationInterceptor.Key, a Dispatcher whose BaseContextKey is built on that key, and SubKey
 * built on Dispatcher's key. The shared context mixes these to test plus, get, minusKey and
 * equality.
 */
package app.coroutines2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineContextTest {
    private data class Name(val value: String) : CoroutineContext.Element {
        override val key: CoroutineContext.ContextKey<*> get() = Key
        companion object Key : CoroutineContext.ContextKey<Name>
    }

    private data class Count(val value: Int) : CoroutineContext.Element {
        override val key: CoroutineContext.ContextKey<*> get() = Key
        companion object Key : CoroutineContext.ContextKey<Count>
    }

    private open class Interceptor(private val label: String) : ContinuationInterceptor {
        override val key: CoroutineContext.ContextKey<*> get() = ContinuationInterceptor.Key
        override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
        override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
        override fun toString() = label
    }

    private class Dispatcher : Interceptor("Dispatcher") {
        /**
         * Built on ContinuationInterceptor.Key, so a lookup with it looks in the interceptor slot
         * and returns the element only if it casts to Dispatcher; a plain Interceptor there yields
         * null.
         */
        companion object Key : BaseContextKey<Dispatcher>(ContinuationInterceptor.Key, { it as? Dispatcher })
    }

    /**
     * Chained through Dispatcher.Key, so its topmost key is still ContinuationInterceptor.Key and
     * it finds the same dispatcher.
     */
    private object SubKey : BaseContextKey<Dispatcher>(Dispatcher.Key, { it as? Dispatcher })

    private val interceptor = Interceptor("Interceptor")
    /**
     * Name("b") replaces Name("a") because both use Name.Key; the test expects the result to print
     * as Count, Name, Interceptor.
     */
    private val context = interceptor + Name("a") + Count(1) + Name("b")

    @Test
    fun plusReplacesTheSameKeyAndKeepsTheInterceptorLast() {
        assertEquals("[Count(value=1), Name(value=b), Interceptor]", context.toString())
        assertSame(context, context + EmptyCoroutineContext)
        assertSame(context, EmptyCoroutineContext + context)
    }

    @Test
    fun getFindsByKeyAndByAPolymorphicKey() {
        assertEquals(Name("b"), context[Name])
        assertSame(interceptor, context[ContinuationInterceptor])
        assertNull(context[Dispatcher])
        val dispatcher = Dispatcher()
        val withDispatcher = Name("a") + dispatcher
        assertSame(dispatcher, withDispatcher[Dispatcher])
        assertSame(dispatcher, withDispatcher[SubKey])
        assertNull(EmptyCoroutineContext[Name])
    }

    @Test
    fun minusKeyRemovesOnlyWhatItsKeyFinds() {
        assertEquals("[Count(value=1), Interceptor]", context.minusKey(Name).toString())
        // Dispatcher's key matches the interceptor slot, but the plain Interceptor fails its cast,
        // so nothing is removed and the same instance comes back.
        assertSame(context, context.minusKey(Dispatcher))
        // Here the cast succeeds, so the dispatcher is removed and the one remaining element is
        // returned on its own.
        assertEquals(Name("a"), (Name("a") + Dispatcher()).minusKey(Dispatcher))
        // Removing the only element gives EmptyCoroutineContext itself.
        assertSame(EmptyCoroutineContext, Count(1).minusKey(Count))
    }

    @Test
    fun contextsCompareEqualInAnyOrder() {
        // Equality and hash codes ignore the order in which elements were added.
        assertEquals(Name("a") + Count(1), Count(1) + Name("a"))
        assertEquals((Name("a") + Count(1)).hashCode(), (Count(1) + Name("a")).hashCode())
        assertNotEquals(Name("a") + Count(1), Name("a") + Count(2))
        assertNotEquals(Name("a") + Count(1), context)
    }
}
