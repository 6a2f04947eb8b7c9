package com.email.sdk.customUtil.sdk

/**
 * The SDK's cursor that hands each call on to the cursor it wraps, keeping that cursor's position; subclasses
 * change what some columns or the extras answer.
 */
open class CursorWrapper2(protected val cursor: AccountCursor) : AccountCursor() {
    override fun getCount(): Int = cursor.getCount()

    override fun getColumnNames(): Array<String>? = cursor.getColumnNames()

    private fun onRow(): AccountCursor {
        if (cursor.position != position) cursor.moveToPosition(position)
        return cursor
    }

    override fun getString(index: Int): String? = onRow().getString(index)

    override fun getLong(index: Int): Long? = onRow().getLong(index)

    override fun getInt(columnIndex: Int): Int? = onRow().getInt(columnIndex)

    override fun getDouble(index: Int): Double? = onRow().getDouble(index)

    override fun getBytes(index: Int): ByteArray? = onRow().getBytes(index)

    override fun getExtras(bundle: Bundle2?): Bundle2 = cursor.getExtras(bundle)

    override fun isClosed(): Boolean = cursor.isClosed()

    override fun close() {
        cursor.close()
        super.close()
    }

    override fun next(): Boolean = moveToNext()
}
