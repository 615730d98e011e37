package app.coroutines2

/**
 * A key built on [baseKey], so that an element stored under the base key can be looked up with
 * this one when [safeCast] accepts it.
 */
abstract class BaseContextKey<E : CoroutineContext.Element>(
    baseKey: CoroutineContext.ContextKey<*>,
    private val safeCast: (CoroutineContext.Element) -> E?
) : CoroutineContext.ContextKey<E> {
    private val topmostKey: CoroutineContext.ContextKey<*> =
        if (baseKey is BaseContextKey<*>) baseKey.topmostKey else baseKey

    /**
     * True for this key and for the key that every key in its chain is built on.
     */
    fun matches(key: CoroutineContext.ContextKey<*>): Boolean = key === this || key === topmostKey

    fun castOrNull(element: CoroutineContext.Element): E? = safeCast(element)
}
