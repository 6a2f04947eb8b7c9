/*
 * Copies every row of a SQLDelight cursor into memory during construction and then closes that
 * cursor. Typed reads are then answered from that copy at the position inherited from
 * AccountCursor. Each cell is stored as a string if reading it as a string succeeds, otherwise as
 * bytes, otherwise as null. getInt and getLong parse the stored string, so a cell held as bytes
 * gives null. Without column names, up to 50 columns are probed per row.
 */
package com.email.sdk.customUtil.sdk

import com.squareup.sqldelight.db.SqlCursor

class WarpCursor(private val columnNames: Array<String>?, private val sqlCursor: SqlCursor) :
    AccountCursor() {
    private val maxColumns = 50
    private val nullRowLimit = 5
    private val noColumnNames = columnNames == null
    private val rows = mutableListOf<List<Any?>>()
    private var rowCount = 0L

    init {
        loadRows()
    }

    fun loadRows() {
        while (sqlCursor.next()) {
            rowCount++
            rows.add(readRow(sqlCursor))
        }
        // After this line the source cursor is closed, so every later getter reads only from rows.
        sqlCursor.close()
    }

    fun readRow(sqlCursor: SqlCursor): List<Any?> {
        val row = mutableListOf<Any?>()
        val numColumns = columnNames?.size ?: maxColumns
        var consecutiveNulls = 0

        for (i in 0 until numColumns) {
            val value = getRealColumnItem(sqlCursor, i)

            // Without column names, stop after a run of empty columns
            if (noColumnNames) {
                if (value == null) {
                    consecutiveNulls++
                    if (consecutiveNulls >= nullRowLimit) {
                        // For example, with no column names, cells a followed by five nulls give
                        // [a, null, null, null, null], because the fifth null is not added.
                        return row
                    }
                } else {
                    consecutiveNulls = 0
                }
            }

            row.add(value)
        }

        return row
    }

    private fun getRealColumnItem(cursor: SqlCursor, i: Int): Any? {
        return (invokeSafely { cursor.getString(i) }
            ?: invokeSafely { cursor.getBytes(i) })
    }






    private fun invokeSafely(block: () -> Any?): Any? {
        return try {
            // Any exception thrown by the read becomes null, so a failed string read falls through
            // to the bytes read.
            block()
        } catch (e: Exception) {
            null
        }
    }



    private fun getRows(): List<Any?>? {
        // getOrNull turns an out-of-range position, whether negative or past the end, into null,
        // so every getter then returns null.
        return rows.getOrNull(position)
    }

    private fun getBytesAt(rows: List<Any?>?, i: Int): ByteArray? {
        return rows?.getOrNull(i) as? ByteArray
    }

    override fun getBytes(columnIndex: Int): ByteArray? {
        return getBytesAt(getRows(), columnIndex)
    }


    private fun getStringAt(rows: List<Any?>?, i: Int): String? {
        return rows?.getOrNull(i) as? String
    }


    override fun getInt(columnIndex: Int): Int? {
        return getStringAt(getRows(), columnIndex)?.toIntOrNull()
    }


    override fun getColumnNames(): Array<String>? {
        return columnNames
    }

    override fun getCount(): Int {
        return rowCount.toInt()
    }

    override fun getLong(columnIndex: Int): Long? {
        return getStringAt(getRows(), columnIndex)?.toLongOrNull()
    }

    override fun getString(columnIndex: Int): String? {
        return getStringAt(getRows(), columnIndex)
    }

    override fun isClosed(): Boolean {
        return isClosedInternal()
    }

    override fun next(): Boolean {
        return moveToPosition(position + 1)
    }
}
