/*
 * Cursor callback that maps every row of an edges query to a Line through DatabaseHelper.readLine
 * and appends it to the list it was given.
 */
package app.database;

import android.database.Cursor;

import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

import app.model.Line;

import kotlin.Unit;

final class EdgeCursorReader extends Lambda implements kotlin.jvm.functions.Function1 {
    final DatabaseHelper helper;

    final ArrayList edges;

    EdgeCursorReader(DatabaseHelper helper, ArrayList edges) {
        super(1);
        this.helper = helper;
        this.edges = edges;
    }

    /**
     * A fresh cursor sits before its first row, so this loop visits each row once; an empty result
     * adds nothing.
     */
    public final void run(Cursor cursor) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursor, "$this$exec");
        while (cursor.moveToNext()) {
            Line line = DatabaseHelper.readLine(helper, cursor);
            edges.add(line);
        }
    }

    @Override
    public Object invoke(Object o) {
        run((Cursor) o);
        return Unit.INSTANCE;
    }
}
