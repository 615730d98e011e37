package app.database;

import android.database.Cursor;

import c4.e_2;

import java.util.ArrayList;

import app.model.Line;

import s3.s_2;

final class EdgeCursorReader extends e_2 implements b4.b_2 {
    final DatabaseHelper helper;

    final ArrayList edges;

    EdgeCursorReader(DatabaseHelper helper, ArrayList edges) {
        super(1);
        this.helper = helper;
        this.edges = edges;
    }

    /**
     * Appends one Line per row, in cursor order. An empty table leaves the list unchanged.
     */
    public final void run(Cursor cursor) {
        c4.d_2.f(cursor, "$this$exec");
        while (cursor.moveToNext()) {
            Line line = DatabaseHelper.readLine(helper, cursor);
            edges.add(line);
        }
    }

    @Override
    public Object g(Object o) {
        run((Cursor) o);
        return s_2.a;
    }
}
