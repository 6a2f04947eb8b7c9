/*
 * Wraps SQLiteDatabase.query so that callers holding a nullable database get back a nullable
 * Cursor.
 */
package com.android.email.utils

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

object SQLiteExtends {
    @JvmStatic
    @JvmOverloads
    fun query(
        db: SQLiteDatabase?,
        tableName: String?,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        groupBy: String?,
        having: String?,
        orderBy: String?,
    ): Cursor? {
        // When db is null, this returns null without running a query; otherwise every argument
        // passes through unchanged, in SQLiteDatabase.query order.
        return db?.query(tableName, projection, selection, selectionArgs, groupBy, having, orderBy)
    }
}
