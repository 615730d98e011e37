package app.coroutines2

import java.io.Serializable

/**
 * The context with no elements: lookups find nothing and adding it changes nothing.
 */
object EmptyCoroutineContext : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.ContextKey<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: CoroutineContext.ContextKey<*>): CoroutineContext = this

    override fun toString(): String = "EmptyCoroutineContext"
}
