/*
 * Builds and runs SQLite queries through the androidx SupportSQLite interfaces. createQuery turns
 * a QueryData into a query object and adds LIMIT and DISTINCT only when they are requested.
 * longForQuery compiles a SQL string, binds its arguments through bindAndQueryLong and reads back
 * a single long. Any failure becomes 0.
 */
package com.android.email.provider

import androidx.annotation.VisibleForTesting
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import androidx.sqlite.db.SupportSQLiteStatement
import com.android.email.utils.logDebug

object DatabaseUtils {
    @JvmStatic
    fun createQuery(data: QueryData): SupportSQLiteQuery {
        val builder = SupportSQLiteQueryBuilder.builder(data.tableName)
            .columns(data.columns)
            .selection(data.selection, data.bindArgs)
            .groupBy(data.groupBy)
            .having(data.having)
            .orderBy(data.orderBy)
        val limit = data.limit
        // A null limit builds the query without a LIMIT clause.
        if (limit != null) {
            builder.limit(limit)
        }
        if (data.distinct) {
            builder.distinct()
        }
        return builder.create()
    }

    @JvmStatic
    fun longForQuery(db: SupportSQLiteDatabase, sql: String?, selectionArgs: Array<Any?>?): Long {
        return runCatching {
            // A null sql returns 0 without touching the database, so 0 can mean null input, an
            // error or a real result of 0.
            if (sql == null) return@runCatching 0L
            // use closes the compiled statement even when binding or querying throws.
            db.compileStatement(sql).use { statement ->
                bindAndQueryLong(statement, selectionArgs)
            }
        }.onFailure {
            // The error is only logged at debug level, and getOrDefault then returns 0.
            logDebug("DatabaseUtils", "longForQuery Error: $it")
        }.getOrDefault(0L)
    }

    @JvmStatic
    @VisibleForTesting
    fun bindAndQueryLong(statement: SupportSQLiteStatement, bindArgs: Array<Any?>?): Long {
        // Binds the array elements to the ? placeholders in order, starting at position 1; a null
        // array binds nothing.
        SimpleSQLiteQuery.bind(statement, bindArgs)
        // Reads the first column of the first row; a query that returns no rows throws, and
        // longForQuery turns that into 0.
        return statement.simpleQueryForLong()
    }
}
