/*
 * Database block behind DatabaseHelper.findLine: it queries the edges table for the row that runs
 * from one given node id to another and passes the cursor to a LineCursorReader that writes into
 * the caller's ObjectRef.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.TuplesKt;
import kotlin.Unit;

final class LineQueryBlock extends Lambda implements kotlin.jvm.functions.Function1 {
    final int fromNodeId;

    final ObjectRef result;

    final DatabaseHelper helper;

    final int toNodeId;

    LineQueryBlock(int fromNodeId, int toNodeId, ObjectRef result, DatabaseHelper helper) {
        super(1);
        this.fromNodeId = fromNodeId;
        this.toNodeId = toNodeId;
        this.result = result;
        this.helper = helper;
    }

    /**
     * The ids are turned into strings and bound to the {fromNodeId} and {toNodeId} placeholders by
     * whereArgs; for example, (3, 7) gives start_id=3 and end_id=7. The six selected columns are
     * exactly those that cursorToLine reads.
     */
    public final void run(SQLiteDatabase database) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(database, "$this$use");
        org.jetbrains.anko.db.DatabaseKt.select(database, "edges", "line_name", "id", "end_id", "length", "start_id", "travel_time").whereArgs("(start_id={fromNodeId}) and (end_id={toNodeId})", TuplesKt.to("fromNodeId", String.valueOf(fromNodeId)), TuplesKt.to("toNodeId", String.valueOf(toNodeId))).exec(new LineCursorReader(result, helper));
    }

    @Override
    public Object invoke(Object o) {
        run((SQLiteDatabase) o);
        return Unit.INSTANCE;
    }
}
