package app.database;

import android.database.Cursor;

import c4.e_2;

import java.util.ArrayList;

import app.model.Station;

import s3.s_2;

final class StationCursorReader extends e_2 implements b4.b_2 {
    final DatabaseHelper helper;

    final ArrayList stations;

    StationCursorReader(DatabaseHelper helper, ArrayList stations) {
        super(1);
        this.helper = helper;
        this.stations = stations;
    }

    /**
     * Appends one Station per row, in cursor order. An empty table leaves the list unchanged.
     */
    public final void run(Cursor cursor) {
        c4.d_2.f(cursor, "$this$exec");
        while (cursor.moveToNext()) {
            Station station = DatabaseHelper.readStation(helper, cursor);
            stations.add(station);
        }
    }

    @Override
    public Object g(Object o) {
        run((Cursor) o);
        return s_2.a;
    }
}
