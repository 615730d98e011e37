/*
 * Stand-in for Anko SQLite (org.jetbrains.anko:anko-sqlite), which no registry serves: a small
 * working replacement with only the calls this app makes.
 */
package org.jetbrains.anko.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An open helper whose [use] runs a block on its open database, one caller at a time.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(ctx, name, factory, version) {

    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    SelectQueryBuilder(this, tableName, columns)

class SelectQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<out String>
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    /**
     * Each `{name}` in [select] becomes a `?` bound to the value of the pair with that name.
     */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val values = args.toMap()
        val bound = ArrayList<String>()
        selection = Regex("\\{([^}]+)\\}").replace(select) { match ->
            val name = match.groupValues[1]
            bound.add(values[name]?.toString() ?: throw IllegalStateException("Can't find a value for $name"))
            "?"
        }
        selectionArgs = bound.toTypedArray()
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T =
        db.query(tableName, if (columns.isEmpty()) null else arrayOf(*columns), selection, selectionArgs, null, null, null)
            .use { it.f() }
}
