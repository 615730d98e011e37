package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.storage.DatabaseOpenHelper;

import c4.e_2;

import s3.s_2;

/**
 * A single shared instance; it holds no state.
 */
final class UpgradeCallback extends e_2 implements b4.b_2 {
    public static final UpgradeCallback INSTANCE = new UpgradeCallback();

    UpgradeCallback() {
        super(1);
    }

    /**
     * Runs against the open database, comparing it with the version declared by
     * DatabaseOpenHelper.
     */
    public final void run(SQLiteDatabase database) {
        c4.d_2.f(database, "$this$use");
        database.needUpgrade(DatabaseOpenHelper.Companion.getDatabaseVersion());
    }

    @Override
    public Object g(Object o) {
        run((SQLiteDatabase) o);
        return s_2.a;
    }
}
