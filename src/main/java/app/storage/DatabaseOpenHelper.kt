package app.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.util.PerApplication
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import java.io.IOException

/**
 * Opens the stations and lines database, a prebuilt SQLite file shipped in the assets and copied
 * into the app's database path.
 */
class DatabaseOpenHelper private constructor(context: Context) :
    ManagedSQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Set when the stored database is older than [DATABASE_VERSION]; the caller copies the file
     * again and clears it.
     */
    var isUpgradeNeeded = false

    override fun onCreate(db: SQLiteDatabase) {
        isUpgradeNeeded = true
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        isUpgradeNeeded = true
    }

    companion object {
        private const val DATABASE_NAME = "hongkong.db"
        private const val DATABASE_VERSION = 1
        private val shared = PerApplication { DatabaseOpenHelper(it) }

        /**
         * One shared helper for the application.
         */
        fun getInstance(ctx: Context): DatabaseOpenHelper = shared.get(ctx)

        fun getDatabaseVersion(): Int = DATABASE_VERSION

        /**
         * Copies the shipped database on first use; an existing file is kept.
         */
        @Throws(IOException::class)
        fun createDatabase(ctx: Context) {
            if (!ctx.getDatabasePath(DATABASE_NAME).exists()) {
                copyDatabase(ctx)
            }
        }

        /**
         * Closes the open database and replaces its file with the shipped one.
         */
        @Throws(IOException::class)
        fun upgradeDatabase(ctx: Context) {
            getInstance(ctx).close()
            copyDatabase(ctx)
        }

        private fun copyDatabase(ctx: Context) {
            val file = ctx.getDatabasePath(DATABASE_NAME)
            file.parentFile?.mkdirs()
            ctx.assets.open(DATABASE_NAME).use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
        }
    }
}
