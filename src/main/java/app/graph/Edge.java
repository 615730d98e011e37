/*
 * Directed link between two graph nodes, carrying a name, a start node, an end node and an integer
 * weight.
 */
package app.graph;

public class Edge {
    private final String name;
    private final Node from;
    private final Node to;
    private final int weight;

    public Edge(String name, Node from, Node to, int weight) {
        this.name = name;
        this.from = from;
        this.to = to;
        this.weight = weight;
    }

    public Node getTo() {
        return to;
    }

    public Node getFrom() {
        return from;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Prints only the two endpoints, separated by a space, and not the name or weight.
     */
    @Override
    public String toString() {
        return  from + " " + to;
    }
}
