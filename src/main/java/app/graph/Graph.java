/*
 * Pairs a node list with an edge list and keeps the caller's lists as given, so later changes to
 * them show through the getters.
 */
package app.graph;

import java.util.List;

public class Graph {
    private final List<Edge> edges;
    private final List<Node> nodes;

    public Graph(List<Node> nodes, List<Edge> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public List<Node> getNodes() {
        return nodes;
    }
}
