/*
 * Reads the app's SQLite data as model objects: the constructor makes sure the database exists and
 * is upgraded, and the query methods turn rows of the edges table into Line objects and rows of
 * the nodes table into Station objects. Each query passes a block object to the open helper's use
 * call. The block runs an Anko select and hands the cursor to a reader class, which maps each row
 * through readLine or readStation into a list or ObjectRef that the calling method owns. A
 * SQLiteException during a query is caught, so callers get a short or empty list, or null for a
 * single line.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.model.Line;
import app.model.Station;
import app.storage.DatabaseOpenHelper;
import app.util.DebugUtils;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class DatabaseHelper {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private final Context context;

    /**
     * Creates the database before asking for the helper instance, then runs UpgradeCallback on the
     * open database and reads the helper's upgrade flag; when set, the database is upgraded and
     * the flag cleared. Only IOException is caught, and the object is still built in that case.
     * Each construction repeats these steps.
     */
    public DatabaseHelper(Context ctx) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.context = ctx;
        try {
            DatabaseOpenHelper.Companion.createDatabase(ctx);
            DatabaseOpenHelper openHelper = DatabaseOpenHelper.Companion.getInstance(ctx);
            openHelper.use(UpgradeCallback.INSTANCE);
            if (openHelper.isUpgradeNeeded()) {
                DatabaseOpenHelper.Companion.upgradeDatabase(ctx);
                openHelper.setUpgradeNeeded(false);
            }
        } catch (IOException e) {
            if (DebugUtils.isDebug()) {
                Log.e(TAG, "Unable to create database");
            }
        }
    }

    /**
     * Looks columns up by name, so column order does not matter as long as the row has id,
     * line_name, length, travel_time, start_id and end_id; LineQueryBlock selects exactly these
     * and EdgesBlock selects all columns. Unlike cursorToStation, the name is not null-checked.
     */
    private final Line cursorToLine(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("line_name"));
        double len = cursor.getDouble(cursor.getColumnIndex("length"));
        double duration = cursor.getDouble(cursor.getColumnIndex("travel_time"));
        int fromNodeId = cursor.getInt(cursor.getColumnIndex("start_id"));
        int toNodeId = cursor.getInt(cursor.getColumnIndex("end_id"));
        return new Line(id, name, len, duration, fromNodeId, toNodeId);
    }

    /**
     * Expects the id, code, name, lat and lng columns that StationsBlock selects; a row with a
     * null code or name throws here instead of producing a Station, and the Station constructor
     * trims the code.
     */
    private final Station cursorToStation(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String code = cursor.getString(cursor.getColumnIndex("code"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(code, "code");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "name");
        return new Station(id, code, name, lat, lng);
    }

    /**
     * The ObjectRef starts empty and LineQueryBlock fills it with the first edge whose start_id
     * and end_id equal the arguments. Direction matters: findLine(2, 5) does not find a row stored
     * with start 5 and end 2. The result is null when nothing matches or the query throws
     * SQLiteException, which is logged only in debug builds.
     */
    public final Line findLine(int fromNodeId, int toNodeId) {
        ObjectRef found = new ObjectRef();
        try {
            DatabaseOpenHelper.Companion.getInstance(this.context).use(new LineQueryBlock(fromNodeId, toNodeId, found, this));
        } catch (SQLiteException e) {
            if (DebugUtils.isDebug()) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        return (Line) found.element;
    }

    /**
     * On SQLiteException the stack trace is printed and the list keeps only the rows added before
     * the failure, possibly none.
     */
    public final List<Line> getEdges() {
        ArrayList<Line> rtn = new ArrayList<>();
        org.jetbrains.anko.db.ManagedSQLiteOpenHelper db = DatabaseOpenHelper.Companion.getInstance(this.context);
        try {
            db.use(new EdgesBlock(this, rtn));
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * Same pattern as getEdges, applied to the nodes table.
     */
    public final List<Station> getStations() {
        ArrayList<Station> rtn = new ArrayList<>();
        org.jetbrains.anko.db.ManagedSQLiteOpenHelper db = DatabaseOpenHelper.Companion.getInstance(this.context);
        try {
            db.use(new StationsBlock(this, rtn));
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Public static bridges let the top-level reader classes, which cannot reach the private
     * mapping methods, map a row with this helper.
     */
    public static final Line readLine(DatabaseHelper receiver, Cursor cursor) {
        return receiver.cursorToLine(cursor);
    }

    public static final Station readStation(DatabaseHelper receiver, Cursor cursor) {
        return receiver.cursorToStation(cursor);
    }

    /**
     * Selects every column of the edges table and gives the cursor to an EdgeCursorReader that
     * appends to the list shared with getEdges.
     */
    static final class EdgesBlock extends Lambda implements kotlin.jvm.functions.Function1 {
        final DatabaseHelper helper;
        final ArrayList edges;

        EdgesBlock(DatabaseHelper helper, ArrayList edges) {
            super(1);
            this.helper = helper;
            this.edges = edges;
        }

        public final void run(SQLiteDatabase database) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(database, "$this$use");
            org.jetbrains.anko.db.DatabaseKt.select(database, "edges").exec(new EdgeCursorReader(helper, edges));
        }

        @Override
        public Object invoke(Object o) {
            run((SQLiteDatabase) o);
            return Unit.INSTANCE;
        }
    }

    /**
     * Selects only the five columns cursorToStation reads from the nodes table.
     */
    static final class StationsBlock extends Lambda implements kotlin.jvm.functions.Function1 {
        final DatabaseHelper helper;
        final ArrayList stations;

        StationsBlock(DatabaseHelper helper, ArrayList stations) {
            super(1);
            this.helper = helper;
            this.stations = stations;
        }

        public final void run(SQLiteDatabase database) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(database, "$this$use");
            org.jetbrains.anko.db.DatabaseKt.select(database, "nodes", "id", "code", "name", "lat", "lng").exec(new StationCursorReader(helper, stations));
        }

        @Override
        public Object invoke(Object o) {
            run((SQLiteDatabase) o);
            return Unit.INSTANCE;
        }
    }
}
