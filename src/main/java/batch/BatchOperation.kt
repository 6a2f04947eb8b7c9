package batch

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.db.provider.OperationApplicationException
import com.email.sdk.provider.IDataProvider

/**
 * One insert, update or delete of a batch that the SDK's data providers apply in order. A value or selection
 * argument may name an earlier operation of the same batch by its index (a back reference): it then takes
 * the row id of that operation's inserted uri, or its count.
 */
class BatchOperation private constructor(builder: Builder) {
    val type: Int = builder.type
    val uri: Uri2 = builder.uri
    private val values: ContentValues2? = builder.values
    private val selection: String? = builder.selection
    private val selectionArgs: Array<String>? = builder.selectionArgs
    private val valueBackReferences: ContentValues2? = builder.valueBackReferences
    private val selectionArgsBackReferences: Map<Int, Int>? = builder.selectionArgsBackReferences
    private val expectedCount: Int? = builder.expectedCount

    fun isInsert(): Boolean = type == TYPE_INSERT
    fun isUpdate(): Boolean = type == TYPE_UPDATE
    fun isDelete(): Boolean = type == TYPE_DELETE

    /** Runs this operation on the provider; backRefs holds the results of the operations before it. */
    fun apply(provider: IDataProvider, backRefs: Array<ContentResult?>, numBackRefs: Int): ContentResult {
        val resolvedValues = resolveValueBackReferences(backRefs, numBackRefs)
        val resolvedArgs = resolveSelectionArgsBackReferences(backRefs, numBackRefs)
        if (type == TYPE_INSERT) {
            return ContentResult(provider.insert(uri, resolvedValues ?: ContentValues2())
                ?: throw OperationApplicationException("insert failed"))
        }
        val count = if (type == TYPE_DELETE) {
            provider.delete(uri, selection, resolvedArgs)
        } else {
            provider.update(uri, resolvedValues ?: ContentValues2(), selection, resolvedArgs)
        }
        if (expectedCount != null && expectedCount != count) {
            throw OperationApplicationException("wrong number of rows: $count")
        }
        return ContentResult(count)
    }

    private fun resolveValueBackReferences(backRefs: Array<ContentResult?>, numBackRefs: Int): ContentValues2? {
        val refs = valueBackReferences ?: return values
        val resolved = ContentValues2()
        values?.let { resolved.putAll(it) }
        for (key in refs.keySet()) {
            resolved.put(key, backReference(backRefs, numBackRefs, refs.getAsInteger(key)!!))
        }
        return resolved
    }

    private fun resolveSelectionArgsBackReferences(backRefs: Array<ContentResult?>, numBackRefs: Int): Array<String>? {
        val refs = selectionArgsBackReferences ?: return selectionArgs
        val args = selectionArgs?.copyOf() ?: arrayOfNulls<String>(0)
        val resolved = arrayOfNulls<String>(maxOf(args.size, (refs.keys.maxOrNull() ?: -1) + 1))
        args.copyInto(resolved)
        for ((argIndex, opIndex) in refs) {
            resolved[argIndex] = backReference(backRefs, numBackRefs, opIndex).toString()
        }
        return resolved.map { it ?: "" }.toTypedArray()
    }

    private fun backReference(backRefs: Array<ContentResult?>, numBackRefs: Int, index: Int): Long {
        if (index >= numBackRefs) {
            throw OperationApplicationException("back reference $index is not before this operation")
        }
        val result = backRefs[index] ?: throw OperationApplicationException("no result for back reference $index")
        val uri = result.uri
        return if (uri != null) uri.getLastPathSegment()!!.toLong() else result.count!!.toLong()
    }

    override fun toString(): String = "BatchOperation(type=$type, uri=$uri, values=$values, selection=$selection)"

    class Builder internal constructor(internal val type: Int, internal val uri: Uri2) {
        internal var values: ContentValues2? = null
        internal var selection: String? = null
        internal var selectionArgs: Array<String>? = null
        internal var valueBackReferences: ContentValues2? = null
        internal var selectionArgsBackReferences: MutableMap<Int, Int>? = null
        internal var expectedCount: Int? = null

        fun withValues(values: ContentValues2): Builder = apply {
            (this.values ?: ContentValues2().also { this.values = it }).putAll(values)
        }

        fun withValue(key: String, value: Any?): Builder = apply {
            (values ?: ContentValues2().also { values = it }).put(key, value)
        }

        fun withSelection(selection: String?, selectionArgs: Array<String>?): Builder = apply {
            this.selection = selection
            this.selectionArgs = selectionArgs
        }

        fun withValueBackReference(key: String, previousResult: Int): Builder = apply {
            (valueBackReferences ?: ContentValues2().also { valueBackReferences = it }).put(key, previousResult)
        }

        fun withValueBackReferences(backReferences: ContentValues2): Builder = apply {
            (valueBackReferences ?: ContentValues2().also { valueBackReferences = it }).putAll(backReferences)
        }

        fun withSelectionBackReference(selectionArgIndex: Int, previousResult: Int): Builder = apply {
            (selectionArgsBackReferences ?: HashMap<Int, Int>().also { selectionArgsBackReferences = it })[selectionArgIndex] =
                previousResult
        }

        fun withExpectedCount(count: Int): Builder = apply { expectedCount = count }

        fun build(): BatchOperation = BatchOperation(this)
    }

    companion object {
        const val TYPE_INSERT = 1
        const val TYPE_UPDATE = 2
        const val TYPE_DELETE = 3

        @JvmStatic
        fun newInsert(uri: Uri2): Builder = Builder(TYPE_INSERT, uri)

        @JvmStatic
        fun newUpdate(uri: Uri2): Builder = Builder(TYPE_UPDATE, uri)

        @JvmStatic
        fun newDelete(uri: Uri2): Builder = Builder(TYPE_DELETE, uri)
    }
}
