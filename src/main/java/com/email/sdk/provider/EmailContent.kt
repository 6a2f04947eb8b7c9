package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.squareup.sqldelight.db.SqlCursor

/**
 * The base of the SDK's stored content: a row of one of the provider's tables, with its row id (-1 until it
 * is stored) and the uri of its table, read from a cursor and written as content values.
 */
abstract class EmailContent {
    var id: Long = -1L

    var baseUri: Uri2? = null

    abstract fun restore(cursor: SqlCursor)

    abstract fun toContentValues(): ContentValues2

    fun isSaved(): Boolean = id != -1L

    /** Inserts this content as a new row of its table, and takes the new row's id. */
    fun save(): Uri2? {
        if (isSaved()) {
            throw UnsupportedOperationException()
        }
        val uri = getProvider().insert(baseUri!!, toContentValues())
        id = uri.getLastPathSegment()!!.toLong()
        return uri
    }

    /** Writes [values] into this content's row; the count of rows changed. */
    fun update(values: ContentValues2): Int {
        if (!isSaved()) {
            throw UnsupportedOperationException()
        }
        return getProvider().update(Uri2.withAppendedId(baseUri!!, id), values, null, null)
    }

    companion object {
        const val AUTHORITY = "com.email.sdk.provider"

        const val CONTENT_URI = "content://$AUTHORITY"

        private val contentUri: Uri2 = Uri2.parse(CONTENT_URI)

        fun contentUri(): Uri2 = contentUri

        private var dataProvider: IDataProvider? = null

        /** The SDK's data provider registers itself here when it starts; the content classes read through it. */
        @JvmStatic
        fun setProvider(provider: IDataProvider?) {
            dataProvider = provider
        }

        /** The data provider of the SDK's email database; none registered yet is a provider that is unavailable. */
        @JvmStatic
        fun getProvider(): IDataProvider = dataProvider ?: throw ProviderUnavailableException()

        /** Reads the row of [uri]'s table with the given id into [content]; null when there is no such row. */
        @JvmStatic
        fun <T : EmailContent> restoreContentWithId(uri: Uri2, projection: Array<String>, id: Long, content: () -> T): T? {
            val cursor = getProvider().query(Uri2.withAppendedId(uri, id), projection, null, null, null) ?: return null
            try {
                return if (cursor.next()) content().also { it.restore(cursor) } else null
            } finally {
                cursor.close()
            }
        }

        /** Reads every row that [selection] finds in [uri]'s table. */
        @JvmStatic
        fun <T : EmailContent> restoreContents(
            uri: Uri2, projection: Array<String>, selection: String?, selectionArgs: Array<String>?, orderBy: String?,
            content: () -> T
        ): List<T> {
            val list = ArrayList<T>()
            val cursor = getProvider().query(uri, projection, selection, selectionArgs, orderBy) ?: return list
            try {
                while (cursor.next()) {
                    list.add(content().also { it.restore(cursor) })
                }
            } finally {
                cursor.close()
            }
            return list
        }

        /** Deletes the row of [uri]'s table with the given id; the count of rows deleted. */
        @JvmStatic
        fun delete(uri: Uri2, id: Long): Int = getProvider().delete(Uri2.withAppendedId(uri, id), null, null)
    }
}
