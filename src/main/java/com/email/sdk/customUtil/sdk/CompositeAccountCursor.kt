package com.email.sdk.customUtil.sdk

/**
 * The SDK's cursor over several cursors one after another (a merge cursor): the rows of the first, then of the
 * next; null parts are skipped. Its columns are those of the first part that has them.
 */
class CompositeAccountCursor(private val cursors: Array<AccountCursor?>) : AccountCursor() {
    private var current: AccountCursor? = null

    override fun getCount(): Int = cursors.sumOf { it?.getCount() ?: 0 }

    override fun getColumnNames(): Array<String>? = cursors.firstNotNullOfOrNull { it?.getColumnNames() }

    /** Puts the part that holds the row at this cursor's position on that row. */
    private fun part(): AccountCursor {
        var offset = position
        for (cursor in cursors) {
            if (cursor == null) continue
            val count = cursor.getCount()
            if (offset < count) {
                if (current !== cursor || cursor.position != offset) {
                    cursor.moveToPosition(offset)
                    current = cursor
                }
                return cursor
            }
            offset -= count
        }
        throw CursorIndexOutOfBoundsException(position, getCount())
    }

    override fun getString(index: Int): String? = part().getString(index)

    override fun getLong(index: Int): Long? = part().getLong(index)

    override fun getInt(columnIndex: Int): Int? = part().getInt(columnIndex)

    override fun getDouble(index: Int): Double? = part().getDouble(index)

    override fun getBytes(index: Int): ByteArray? = part().getBytes(index)

    override fun isClosed(): Boolean = isClosedInternal()

    override fun close() {
        cursors.forEach { it?.close() }
        super.close()
    }

    override fun next(): Boolean = moveToNext()
}
