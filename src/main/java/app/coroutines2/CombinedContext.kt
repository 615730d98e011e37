/*
 * Holds a context of two or more elements as a chain that grows to the left: each node keeps one
 * element and everything added before it. fold walks from the leftmost element to the newest,
 * while get and minusKey start at the newest and move left. Equality ignores order: it compares
 * sizes, then checks that each element of one chain is found by key in the other.
 */
package app.coroutines2

import app.coroutines2.CoroutineContext.ContextKey
import app.coroutines2.CoroutineContext.Element
import java.io.Serializable

internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: Element
) : CoroutineContext, Serializable {

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        return operation(
            left.fold(initial, operation),
            element
        )
    }

    override fun <E : Element> get(key: ContextKey<E>): E? {
        // Walks the chain in a loop rather than by recursion; the first matching key, counting
        // from the newest element, wins.
        var context: CombinedContext = this
        while (true) {
            context.element[key]?.let { return it }
            val left = context.left
            if (left !is CombinedContext) {
                return left[key]
            }

            context = left
        }
    }

    override fun minusKey(key: ContextKey<*>): CoroutineContext {
        element[key]?.let {
            return left
        }

        val newLeft = left.minusKey(key)
        // Reuses this node when nothing was removed on the left, and collapses to the bare element
        // when the left side became empty.
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun equals(other: Any?): Boolean {
        return other === this || when {
            other is CombinedContext && other.size() == size() &&
                    other.containsAllOf(this) -> true
            else -> false
        }
    }

    private fun containsElement(element: Element): Boolean = this[element.key] == element

    private fun containsAllOf(context: CombinedContext): Boolean {
        var current = context
        while (containsElement(current.element)) {
            val next = current.left
            if (next !is CombinedContext) return containsElement(next as Element)
            current = next
        }
        return false
    }

    private fun size(): Int {
        // Counts this node's element plus the single element at the end of the chain, and each
        // further CombinedContext on the left adds one, so [A, B, C] gives 3.
        var size = 2
        var current: Any? = this.left

        while (current is CombinedContext) {
            size++
            current = current.left
        }

        return size
    }

    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    override fun toString(): String = "[" + fold("") { acc, element ->
        when {
            acc.isEmpty() -> element.toString()
            else -> "$acc, $element"
        }
    } + "]"
}
