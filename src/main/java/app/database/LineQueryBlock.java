package app.database;

import android.database.sqlite.SQLiteDatabase;

import c4.e_2;
import c4.f_2;

import s3.o_2;
import s3.s_2;

final class LineQueryBlock extends e_2 implements b4.b_2 {
    final int fromNodeId;

    final f_2 result;

    final DatabaseHelper helper;

    final int toNodeId;

    LineQueryBlock(int fromNodeId, int toNodeId, f_2 result, DatabaseHelper helper) {
        super(1);
        this.fromNodeId = fromNodeId;
        this.toNodeId = toNodeId;
        this.result = result;
        this.helper = helper;
    }

    public final void run(SQLiteDatabase database) {
        c4.d_2.f(database, "$this$use");
        // Selects the six columns that cursorToLine reads. The two named pairs supply the ids as
        // decimal strings for the {fromNodeId} and {toNodeId} placeholders.
        n4.b_2.d(database, "edges", "line_name", "id", "end_id", "length", "start_id", "travel_time").e("(start_id={fromNodeId}) and (end_id={toNodeId})", o_2.a("fromNodeId", String.valueOf(fromNodeId)), o_2.a("toNodeId", String.valueOf(toNodeId))).c(new LineCursorReader(result, helper));
    }

    @Override
    public Object g(Object o) {
        run((SQLiteDatabase) o);
        return s_2.a;
    }
}
