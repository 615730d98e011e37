/*
 * Database block that DatabaseHelper's constructor runs through the open helper's use call before
 * it checks the upgrade flag.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.storage.DatabaseOpenHelper;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class UpgradeCallback extends Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * A single shared instance is enough because the block holds no state.
     */
    public static final UpgradeCallback INSTANCE = new UpgradeCallback();

    UpgradeCallback() {
        super(1);
    }

    /**
     * needUpgrade compares the given version with the version stored in the database and reports
     * whether the given one is newer.
     */
    public final void run(SQLiteDatabase database) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(database, "$this$use");
        database.needUpgrade(DatabaseOpenHelper.Companion.getDatabaseVersion());
    }

    @Override
    public Object invoke(Object o) {
        run((SQLiteDatabase) o);
        return Unit.INSTANCE;
    }
}
