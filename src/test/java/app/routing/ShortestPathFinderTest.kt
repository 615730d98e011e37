/*
 * Runs ShortestPathFinder on a small graph: A reaches D through B at 100 + 100 = 200 or through C
 * at 50 + 200 = 250, and E has no edges.
 */
package app.routing

import app.graph.Edge
import app.graph.Graph
import app.graph.Node
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ShortestPathFinderTest {
    private val a = Node("1", "A")
    private val b = Node("2", "B")
    private val c = Node("3", "C")
    private val d = Node("4", "D")
    private val lonely = Node("5", "E")

    /**
     * Adds each link in both directions, since the finder follows directed edges only.
     */
    private fun link(from: Node, to: Node, weight: Int) = listOf(Edge("l", from, to, weight), Edge("l", to, from, weight))

    private val finder = ShortestPathFinder(
        Graph(listOf(a, b, c, d, lonely), link(a, b, 100) + link(b, d, 100) + link(a, c, 50) + link(c, d, 200))
    )

    @Test
    fun findPathTakesTheLeastTotalWeight() {
        finder.setSource(a)
        assertEquals(listOf(a, b, d), finder.findPath(d))
    }

    @Test
    fun findPathGivesNullForAnUnreachableOrMissingEnd() {
        finder.setSource(a)
        // E has no edges, so it never gets a distance and the result is null.
        assertNull(finder.findPath(lonely))
        assertNull(finder.findPath(null))
        finder.setSource(null)
        assertNull(finder.findPath(d))
    }
}
