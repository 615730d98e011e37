/*
 * Turns edge rows from the database into graph edges. The constructor loads every Line once
 * through a new DatabaseHelper. buildEdges then matches each line's start and end ids against the
 * supplied nodes and adds an edge in each direction, weighted by the rounded travel time.
 */
package app.model;

import android.content.Context;

import app.database.DatabaseHelper;
import app.graph.Edge;
import app.graph.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LineGraphBuilder {
    private final Context context;
    private final DatabaseHelper database;
    private final List<Line> lines;

    public LineGraphBuilder(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.database = new DatabaseHelper(context);
        this.lines = this.database.getEdges();
    }

    /**
     * Linear search comparing each node id with the decimal form of the number, which is the id
     * format StationRepository.toSearchItems produces; returns null when no node matches.
     */
    private final Node findNodeById(List<Node> nodes, int id) {
        for (Node node : nodes) {
            if (node.getId().compareTo(String.valueOf(id)) == 0) {
                return node;
            }
        }
        return null;
    }

    public final Iterator<Line> iterator() {
        return this.lines.iterator();
    }

    /**
     * Asks the database directly instead of searching the loaded lines, and matches only the
     * stored direction of an edge.
     */
    public final Line findLine(int fromNodeId, int toNodeId) {
        return this.database.findLine(fromNodeId, toNodeId);
    }

    /**
     * Each line yields two edges with the same name, so three lines give six edges. Weights use
     * Math.round, so a travel time of 2.5 becomes 3 and 2.4 becomes 2.
     */
    public final List<Edge> buildEdges(List<Node> nodes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(nodes, "graphNodes");
        ArrayList<Edge> edges = new ArrayList<>();
        Iterator<Line> iterator = iterator();
        while (iterator.hasNext()) {
            Line line = iterator.next();
            Node start = findNodeById(nodes, line.getFromNodeId());
            Node end = findNodeById(nodes, line.getToNodeId());
            edges.add(new Edge(String.valueOf(line.getId()), start, end, (int)(Math.round(line.getTravelTime()))));
            edges.add(new Edge(String.valueOf(line.getId()), end, start, (int)(Math.round(line.getTravelTime()))));
        }
        return edges;
    }
}
