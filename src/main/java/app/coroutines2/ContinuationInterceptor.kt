/*
 * Defines the context element that wraps continuations, stored under the companion Key, and
 * overrides lookup and removal so that a base key can also reach it.
 */
package app.coroutines2

interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * ContinuationInterceptor is just like any ContextKey, so its ContextKey = [ContinuationInterceptor]
     *
     */
    companion object Key : CoroutineContext.ContextKey<ContinuationInterceptor>

    fun <T> interceptContinuation(continuation: Continuation<T>) : Continuation<T>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)

    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.ContextKey<E>): E? {
        // A base key decides itself whether it covers this element
        if (key is BaseContextKey<*>) {
            @Suppress("UNCHECKED_CAST")
            return if (key.matches(this.key)) key.castOrNull(this) as? E else null
        }
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    /**
     * Removes this element only when a base key both matches its key and accepts the cast;
     * otherwise only the companion Key removes it.
     */
    override fun minusKey(key: CoroutineContext.ContextKey<*>): CoroutineContext {
        if (key is BaseContextKey<*>) {
            return if (key.matches(this.key) && key.castOrNull(this) != null) EmptyCoroutineContext else this
        }
        return if (Key === key) EmptyCoroutineContext else this
    }
}
