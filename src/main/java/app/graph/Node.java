package app.graph;

/**
 * A vertex of the route graph: the station id in decimal form and the station's name.
 */
public class Node {
    private final String id;
    private final String name;

    public Node(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
