/*
 * Cursor callback that turns every row of a nodes query into a Station through
 * DatabaseHelper.readStation and appends it to the caller's list.
 */
package app.database;

import android.database.Cursor;

import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

import app.model.Station;

import kotlin.Unit;

final class StationCursorReader extends Lambda implements kotlin.jvm.functions.Function1 {
    final DatabaseHelper helper;

    final ArrayList stations;

    StationCursorReader(DatabaseHelper helper, ArrayList stations) {
        super(1);
        this.helper = helper;
        this.stations = stations;
    }

    /**
     * A row with a null code or name throws inside readStation; getStations catches only
     * SQLiteException, so that error leaves getStations.
     */
    public final void run(Cursor cursor) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursor, "$this$exec");
        while (cursor.moveToNext()) {
            Station station = DatabaseHelper.readStation(helper, cursor);
            stations.add(station);
        }
    }

    @Override
    public Object invoke(Object o) {
        run((Cursor) o);
        return Unit.INSTANCE;
    }
}
