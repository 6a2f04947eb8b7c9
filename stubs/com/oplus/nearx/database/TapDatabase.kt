// Stand-in for the NearX database SDK (an SDK core that no registry serves): a SQLite database of the app with one
// table per entity class (named after the class, a TEXT column per field), read as rows of ContentValues.
package com.oplus.nearx.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.nearx.database.param.QueryParam
import java.lang.reflect.Modifier

class TapDatabase(context: Context, private val dbConfig: DbConfig) {
    private val helper = object : SQLiteOpenHelper(context, dbConfig.dbName, null, dbConfig.dbVersion) {
        override fun onCreate(db: SQLiteDatabase) {
            dbConfig.entities.forEach { entity ->
                val columns = entity.declaredFields.filter { !Modifier.isStatic(it.modifiers) && it.name != "id" }
                    .joinToString("") { ", ${it.name} TEXT" }
                db.execSQL("CREATE TABLE IF NOT EXISTS ${entity.simpleName} (_id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun query(param: QueryParam, entity: Class<*>): List<ContentValues>? =
        helper.readableDatabase.query(param.distinct, entity.simpleName, param.columns, param.selection, param.selectionArgs,
            param.groupBy, param.having, param.orderBy, param.limit).use { cursor ->
            val rows = ArrayList<ContentValues>()
            while (cursor.moveToNext()) {
                rows.add(ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) })
            }
            rows
        }

    fun close() {
        helper.close()
    }
}
