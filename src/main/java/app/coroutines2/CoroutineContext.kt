/*
 * Describes an immutable set of elements indexed by key, where each element is itself a one-item
 * context. plus folds the added context into this one, so later elements replace earlier ones with
 * the same key, and the result is built from CombinedContext nodes.
 */
package app.coroutines2

interface CoroutineContext {
    operator fun <E : Element> get(key: ContextKey<E>): E?

    operator fun plus(context: CoroutineContext): CoroutineContext {
        return when {
            context === EmptyCoroutineContext -> this
            else -> context.fold(this) { acc, element ->
                val removed = acc.minusKey(element.key)
                if (removed === EmptyCoroutineContext) {
                    element
                } else {
                    // Keep the interceptor as the last element of the combined context
                    removed[ContinuationInterceptor.Key]?.let { interceptor ->
                        val left = removed.minusKey(ContinuationInterceptor.Key)
                        when {
                            left === EmptyCoroutineContext -> CombinedContext(element, interceptor)
                            else -> CombinedContext(
                                CombinedContext(
                                    left,
                                    element
                                ),
                                interceptor
                            )
                        }
                    } ?: CombinedContext(removed, element)
                }
            }
        }
    }

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    fun minusKey(key: ContextKey<*>): CoroutineContext

    interface ContextKey<E : Element>

    /**
     * A lone element answers only its own key and removes itself to EmptyCoroutineContext.
     */
    interface Element : CoroutineContext {
        val key: ContextKey<*>

        @Suppress("UNCHECKED_CAST")
        override operator fun <E : Element> get(key: ContextKey<E>): E? =
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        override fun minusKey(key: ContextKey<*>): CoroutineContext =
            if (this.key == key) EmptyCoroutineContext else this
    }
}
