/*
 * Cursor callback that stores at most one Line, built from the first row of a query, in the
 * ObjectRef shared with DatabaseHelper.findLine.
 */
package app.database;

import android.database.Cursor;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.Unit;

final class LineCursorReader extends Lambda implements kotlin.jvm.functions.Function1 {
    final ObjectRef result;

    final DatabaseHelper helper;

    LineCursorReader(ObjectRef result, DatabaseHelper helper) {
        super(1);
        this.result = result;
        this.helper = helper;
    }

    /**
     * Uses if rather than while, so any further matching rows are ignored; with no rows the ref
     * keeps its previous value, which is null for a fresh ref.
     */
    public final void run(Cursor cursor) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursor, "$this$exec");
        if (cursor.moveToNext()) {
            result.element = DatabaseHelper.readLine(helper, cursor);
        }
    }

    @Override
    public Object invoke(Object o) {
        run((Cursor) o);
        return Unit.INSTANCE;
    }
}
