package com.email.sdk.customUtil.sdk

/**
 * The SDK's cursor over rows built in memory, column by column (`newRow().add(..)`) or whole (`addRow`): the
 * provider's answers that are not read from one table (the combined account, virtual folders, copied folder
 * lists). Values are kept as given and read back in the type asked for; `extras` is what `getExtras` answers.
 */
open class CursorBuilder(
    private val columnNames: Array<String>,
    initialCapacity: Int = 16,
    private val extras: Bundle2? = null
) : AccountCursor() {
    private val rows = ArrayList<Array<Any?>>(if (initialCapacity < 1) 1 else initialCapacity)

    /** Fills one new row from its first column on; columns not added stay null. */
    inner class RowBuilder(private val row: Array<Any?>) {
        private var index = 0

        fun add(value: Any?): RowBuilder {
            if (index >= row.size) throw CursorIndexOutOfBoundsException("No more columns left.")
            row[index++] = value
            return this
        }
    }

    fun newRow(): RowBuilder {
        val row = arrayOfNulls<Any?>(columnNames.size)
        rows.add(row)
        return RowBuilder(row)
    }

    fun addRow(values: Array<out Any?>) {
        if (values.size != columnNames.size) {
            throw IllegalArgumentException("columnNames.length = ${columnNames.size}, columnValues.length = ${values.size}")
        }
        rows.add(arrayOf(*values))
    }

    fun addRow(values: Iterable<Any?>) = addRow(values.toList().toTypedArray())

    private fun valueAt(columnIndex: Int): Any? {
        val row = rows.getOrNull(position) ?: throw CursorIndexOutOfBoundsException("Index $position requested, with a size of ${rows.size}")
        return row[columnIndex]
    }

    override fun getCount(): Int = rows.size

    override fun getColumnNames(): Array<String> = columnNames

    override fun getString(index: Int): String? = when (val value = valueAt(index)) {
        null -> null
        is ByteArray -> String(value)
        else -> value.toString()
    }

    override fun getLong(index: Int): Long? = when (val value = valueAt(index)) {
        null -> null
        is Number -> value.toLong()
        is Boolean -> if (value) 1L else 0L
        else -> value.toString().toLongOrNull()
    }

    override fun getInt(columnIndex: Int): Int? = getLong(columnIndex)?.toInt()

    override fun getDouble(index: Int): Double? = when (val value = valueAt(index)) {
        null -> null
        is Number -> value.toDouble()
        else -> value.toString().toDoubleOrNull()
    }

    override fun getBytes(index: Int): ByteArray? = when (val value = valueAt(index)) {
        null -> null
        is ByteArray -> value
        else -> value.toString().toByteArray()
    }

    override fun getExtras(bundle: Bundle2?): Bundle2 = extras ?: super.getExtras(bundle)

    override fun isClosed(): Boolean = isClosedInternal()

    override fun next(): Boolean = moveToNext()
}
