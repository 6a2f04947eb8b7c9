package com.email.sdk.utils

import com.squareup.sqldelight.db.SqlCursor

/**
 * Reading helpers for the SDK's cursors (SQLDelight's SqlCursor, which moves forward only:
 * the first move puts it on the first row).
 */
object CursorUtils {

    /** Moves to the next row; false when there is none or no cursor. */
    @JvmStatic
    fun moveToNext(cursor: SqlCursor?): Boolean = cursor?.next() ?: false

    @JvmStatic
    fun moveNext(cursor: SqlCursor?): Boolean = moveToNext(cursor)

    /** On a cursor not yet moved, puts it on its first row; false when it holds none. */
    @JvmStatic
    fun moveToFirst(cursor: SqlCursor?): Boolean = moveToNext(cursor)

    @JvmStatic
    fun safeMoveToFirst(cursor: SqlCursor?): Boolean = moveToNext(cursor)

    @JvmStatic
    fun hasFirstRow(cursor: SqlCursor?): Boolean = moveToNext(cursor)

    @JvmStatic
    fun hasRows(cursor: SqlCursor?): Boolean = moveToNext(cursor)

    /** The column's value as an Int, 0 when it is null. */
    @JvmStatic
    fun getInt(cursor: SqlCursor, index: Int): Int = cursor.getLong(index)?.toInt() ?: 0

    @JvmStatic
    fun getIntSafely(cursor: SqlCursor, index: Int): Int = getInt(cursor, index)

    @JvmStatic
    fun getIntOrNull(cursor: SqlCursor, index: Int): Int? = cursor.getLong(index)?.toInt()

    /** The column's value, [defaultValue] when it is null. */
    @JvmStatic
    fun getLong(cursor: SqlCursor, index: Int, defaultValue: Long): Long = cursor.getLong(index) ?: defaultValue

    @JvmStatic
    fun getLongOrDefault(cursor: SqlCursor, index: Int, defaultValue: Long): Long = getLong(cursor, index, defaultValue)
}
