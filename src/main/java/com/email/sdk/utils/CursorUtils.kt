package com.email.sdk.utils

import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.WarpCursor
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

    /** The named column's index in the cursor's row; -1 when the cursor names no columns or not this one. */
    @JvmStatic
    fun columnIndex(cursor: SqlCursor, column: String): Int = (cursor as? AccountCursor)?.getColumnIndex(column) ?: -1

    /** The named column's value as a String; null when it is null or the cursor has no such column. */
    @JvmStatic
    fun getString(cursor: SqlCursor, column: String): String? = columnIndex(cursor, column).let { if (it < 0) null else cursor.getString(it) }

    /** The named column's value as a Long; [defaultValue] when it is null or the cursor has no such column. */
    @JvmStatic
    fun getLong(cursor: SqlCursor, column: String, defaultValue: Long): Long =
        columnIndex(cursor, column).let { if (it < 0) defaultValue else cursor.getLong(it) ?: defaultValue }

    /** The named column's value as an Int; 0 when it is null or the cursor has no such column. */
    @JvmStatic
    fun getInt(cursor: SqlCursor, column: String): Int = getLong(cursor, column, 0L).toInt()

    /** The named column's value as a Uri2; null when it is null or empty. */
    @JvmStatic
    fun getUri(cursor: SqlCursor, column: String): Uri2? = getString(cursor, column)?.takeIf { it.isNotEmpty() }?.let { Uri2.parse(it) }

    /** True for no cursor or one without rows. */
    @JvmStatic
    fun isNull(cursor: AccountCursor?): Boolean = cursor == null || cursor.getCount() == 0

    /**
     * The provider's answer as the SDK's row cursor (its row count known, moves both ways): the provider's
     * cursors already are one; any other SqlCursor is read into one.
     */
    @JvmStatic
    fun toAccountCursor(cursor: SqlCursor): AccountCursor = cursor as? AccountCursor ?: WarpCursor(null, cursor)

    /** Registers [notifyUri] as the change that refreshes what was queried through [uri] (the live data's queries). */
    @JvmStatic
    fun setNotificationUri(cursor: SqlCursor?, uri: Uri2, notifyUri: Uri2) {
        WpsQueryHandler.setNotificationUri(uri.toString(), notifyUri.toString())
    }
}

/** Moves to the next row; false after the last one. */
fun SqlCursor.moveToNext(): Boolean = CursorUtils.moveToNext(this)

/** Moves to the first row (a fresh cursor's next); false when there is none. */
fun SqlCursor.moveToFirst(): Boolean = CursorUtils.moveToFirst(this)
