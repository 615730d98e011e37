package app.database;

import android.database.Cursor;

import c4.e_2;
import c4.f_2;

import s3.s_2;

final class LineCursorReader extends e_2 implements b4.b_2 {
    final f_2 result;

    final DatabaseHelper helper;

    LineCursorReader(f_2 result, DatabaseHelper helper) {
        super(1);
        this.result = result;
        this.helper = helper;
    }

    /**
     * Takes only the first matching row; any further rows for the same pair are ignored.
     */
    public final void run(Cursor cursor) {
        c4.d_2.f(cursor, "$this$exec");
        if (cursor.moveToNext()) {
            result.e = DatabaseHelper.readLine(helper, cursor);
        }
    }

    @Override
    public Object g(Object o) {
        run((Cursor) o);
        return s_2.a;
    }
}
