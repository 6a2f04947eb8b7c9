package com.email.sdk.customUtil.sdk

import com.email.sdk.db.cursor.Cursor

/**
 * The SDK's cursor over rows held in memory: a row position that starts before the first row, with moves
 * that stop one past either end, and column lookup by name. Subclasses give the rows and their values.
 */
abstract class AccountCursor : Cursor {
    var position: Int = -1
        private set

    private var closed = false

    abstract fun getCount(): Int

    abstract fun getColumnNames(): Array<String>?

    abstract fun getInt(columnIndex: Int): Int?

    abstract fun isClosed(): Boolean

    override fun getDouble(index: Int): Double? = getString(index)?.toDoubleOrNull()

    fun moveToPosition(newPosition: Int): Boolean {
        val count = getCount()
        if (newPosition >= count) {
            position = count
            return false
        }
        if (newPosition < 0) {
            position = -1
            return false
        }
        position = newPosition
        return true
    }

    fun moveToFirst(): Boolean = moveToPosition(0)

    fun moveToNext(): Boolean = moveToPosition(position + 1)

    fun isAfterLast(): Boolean = getCount() == 0 || position == getCount()

    fun getColumnIndex(columnName: String): Int = getColumnNames()?.indexOf(columnName) ?: -1

    /** What the cursor carries beside its rows; the bundle asks for parts by key. None by default. */
    open fun getExtras(bundle: Bundle2?): Bundle2 = Bundle2()

    override fun close() {
        closed = true
    }

    protected fun isClosedInternal(): Boolean = closed
}
