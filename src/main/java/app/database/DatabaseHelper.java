package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.model.Line;
import app.model.Station;
import app.storage.DatabaseOpenHelper;
import app.util.Logger;

import c4.e_2;
import c4.f_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import s3.s_2;

/**
 * Reads stations and lines. Each query catches SQLiteException and returns whatever was collected
 * before the failure.
 */
public final class DatabaseHelper {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private final Context context;

    /**
     * Building a helper first makes sure the database exists and runs an upgrade when one is
     * flagged. This means every repository that creates a helper gets a prepared database. A
     * creation failure is only logged, and only when logging is enabled.
     */
    public DatabaseHelper(Context ctx) {
        c4.d_2.f(ctx, "ctx");
        this.context = ctx;
        try {
            DatabaseOpenHelper.Companion companion = DatabaseOpenHelper.Companion;
            companion.createDatabase(ctx);
            DatabaseOpenHelper openHelper = companion.getInstance(ctx);
            openHelper.q(UpgradeCallback.INSTANCE);
            if (openHelper.isUpgradeNeeded()) {
                companion.upgradeDatabase(ctx);
                // The flag is cleared after upgrading, so later helpers do not upgrade again.
                openHelper.setUpgradeNeeded(false);
            }
        } catch (IOException e) {
            if (Logger.instance.isEnabled()) {
                Log.e(TAG, "Unable to create database");
            }
        }
    }

    /**
     * Columns are looked up by name, so the query must select all six edge columns. A column that
     * is not selected gives index -1.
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
     * Needs the five columns selected by StationsBlock.
     */
    private final Station cursorToStation(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String code = cursor.getString(cursor.getColumnIndex("code"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        c4.d_2.e(code, "code");
        c4.d_2.e(name, "name");
        return new Station(id, code, name, lat, lng);
    }

    /**
     * Searches only the stored direction, so the reverse pair is a different row. The holder is
     * filled only when a row matches. A SQLiteException is logged only when logging is enabled.
     */
    public final Line findLine(int fromNodeId, int toNodeId) {
        f_2 found = new f_2();
        try {
            DatabaseOpenHelper.Companion.getInstance(this.context).q(new LineQueryBlock(fromNodeId, toNodeId, found, this));
        } catch (SQLiteException e) {
            if (Logger.instance.isEnabled()) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        return (Line) found.e;
    }

    /**
     * Every row of the edges table as a Line. On SQLiteException the stack trace is printed and
     * the partial list is returned.
     */
    public final List getEdges() {
        ArrayList rtn = new ArrayList();
        n4.c_2 db = DatabaseOpenHelper.Companion.getInstance(this.context);
        try {
            db.q(new EdgesBlock(this, rtn));
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * Every row of the nodes table as a Station, with the same partial-result behaviour as
     * getEdges.
     */
    public final List getStations() {
        ArrayList rtn = new ArrayList();
        n4.c_2 db = DatabaseOpenHelper.Companion.getInstance(this.context);
        try {
            db.q(new StationsBlock(this, rtn));
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(c4.b_2 marker) {
            this();
        }
    }

    /**
     * Static bridges let the reader classes reach the private cursor mappers.
     */
    public static final Line readLine(DatabaseHelper receiver, Cursor cursor) {
        return receiver.cursorToLine(cursor);
    }

    public static final Station readStation(DatabaseHelper receiver, Cursor cursor) {
        return receiver.cursorToStation(cursor);
    }

    static final class EdgesBlock extends e_2 implements b4.b_2 {
        final DatabaseHelper helper;
        final ArrayList edges;

        EdgesBlock(DatabaseHelper helper, ArrayList edges) {
            super(1);
            this.helper = helper;
            this.edges = edges;
        }

        public final void run(SQLiteDatabase database) {
            c4.d_2.f(database, "$this$use");
            n4.b_2.c(database, "edges").c(new EdgeCursorReader(helper, edges));
        }

        @Override
        public Object g(Object o) {
            run((SQLiteDatabase) o);
            return s_2.a;
        }
    }

    static final class StationsBlock extends e_2 implements b4.b_2 {
        final DatabaseHelper helper;
        final ArrayList stations;

        StationsBlock(DatabaseHelper helper, ArrayList stations) {
            super(1);
            this.helper = helper;
            this.stations = stations;
        }

        public final void run(SQLiteDatabase database) {
            c4.d_2.f(database, "$this$use");
            // Selects exactly the five columns that cursorToStation reads.
            n4.b_2.d(database, "nodes", "id", "code", "name", "lat", "lng").c(new StationCursorReader(helper, stations));
        }

        @Override
        public Object g(Object o) {
            run((SQLiteDatabase) o);
            return s_2.a;
        }
    }
}
