package app.routing;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Dijkstra's shortest path over the directed, weighted edges of a graph, from the node set by
 * setSource.
 */
public class ShortestPathFinder {
    private final Graph graph;
    private Node source;

    public ShortestPathFinder(Graph graph) {
        this.graph = graph;
    }

    public void setSource(Node source) {
        this.source = source;
    }

    /**
     * The nodes from the source to target, both included, along the least total edge weight; null
     * when either end is null or target cannot be reached. Edges with a missing end are skipped.
     */
    public List<Node> findPath(Node target) {
        if (source == null || target == null) {
            return null;
        }
        Map<Node, List<Edge>> outgoing = new HashMap<>();
        for (Edge edge : graph.getEdges()) {
            if (edge.getFrom() != null && edge.getTo() != null) {
                outgoing.computeIfAbsent(edge.getFrom(), node -> new ArrayList<>()).add(edge);
            }
        }
        Map<Node, Long> distances = new HashMap<>();
        Map<Node, Node> previous = new HashMap<>();
        PriorityQueue<Node> queue = new PriorityQueue<>(Comparator.comparingLong(distances::get));
        distances.put(source, 0L);
        queue.add(source);
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            if (node == target) {
                break;
            }
            for (Edge edge : outgoing.getOrDefault(node, Collections.emptyList())) {
                long candidate = distances.get(node) + edge.getWeight();
                Long known = distances.get(edge.getTo());
                if (known == null || candidate < known) {
                    queue.remove(edge.getTo());
                    distances.put(edge.getTo(), candidate);
                    previous.put(edge.getTo(), node);
                    queue.add(edge.getTo());
                }
            }
        }
        if (!distances.containsKey(target)) {
            return null;
        }
        List<Node> path = new ArrayList<>();
        for (Node node = target; node != null; node = previous.get(node)) {
            path.add(node);
        }
        Collections.reverse(path);
        return path;
    }
}
