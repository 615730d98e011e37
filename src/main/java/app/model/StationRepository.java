/*
 * Loads every station once through a new DatabaseHelper and offers lookup by code and conversion
 * to graph nodes. Every method works on the list read in the constructor, so later database
 * changes are not seen.
 */
package app.model;

import android.content.Context;

import app.database.DatabaseHelper;
import app.graph.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StationRepository {
    private final Context context;

    private final DatabaseHelper database;

    private final List<Station> stations;

    public StationRepository(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.database = new DatabaseHelper(context);
        this.stations = this.database.getStations();
    }

    /**
     * Returns the first station whose code matches ignoring case, or null if none does. Stored
     * codes are trimmed but the argument is not, so "ab" finds a station coded AB while " ab" does
     * not.
     */
    public final Station findByCode(String code) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(code, "code");
        Iterator<Station> iterator = iterator();
        while (iterator.hasNext()) {
            Station station = iterator.next();
            String stationCode = station.getCode();
            boolean matches = (stationCode != null) && kotlin.text.StringsKt.compareTo(stationCode, code, true) == 0;
            if (matches) {
                return station;
            }
        }
        return null;
    }

    public final Iterator<Station> iterator() {
        return this.stations.iterator();
    }

    /**
     * Each node takes the station id in decimal as its id and the code as its second value;
     * LineGraphBuilder.findNodeById depends on this id format.
     */
    public final List<Node> toSearchItems() {
        ArrayList<Node> nodes = new ArrayList<>();
        Iterator<Station> iterator = iterator();
        while (iterator.hasNext()) {
            Station station = iterator.next();
            nodes.add(new Node(String.valueOf(station.getId()), station.getCode()));
        }
        return nodes;
    }
}
