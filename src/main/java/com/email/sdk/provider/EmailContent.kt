package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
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

    /**
     * The SDK's row of the email database's Attachment table: a message's attachment, its name, type and size,
     * where its content is (content uri, cached file, location on the server) and the state of its download.
     */
    open class Attachment2 : EmailContent() {
        var fileName: String? = null
        var mimeType: String? = null
        var size: Long = 0
        var contentId: String? = null
        var contentUri: String? = null
        var cachedFileUri: String? = null
        var messageKey: Long = 0
        var location: String? = null
        var encoding: String? = null
        var flags: Int = 0
        var contentBytes: ByteArray? = null
        var accountKey: Long = 0
        var uiState: Int = 0
        var uiDestination: Int = 0
        var uiDownloadedSize: Long = 0

        init {
            baseUri = CONTENT_URI
        }

        override fun restore(cursor: SqlCursor) {
            baseUri = CONTENT_URI
            id = CursorUtils.getLong(cursor, 0, -1)
            fileName = cursor.getString(1)
            mimeType = cursor.getString(2)
            size = CursorUtils.getLong(cursor, 3, 0)
            contentId = cursor.getString(4)
            contentUri = cursor.getString(5)
            cachedFileUri = cursor.getString(6)
            messageKey = CursorUtils.getLong(cursor, 7, 0)
            location = cursor.getString(8)
            encoding = cursor.getString(9)
            flags = CursorUtils.getInt(cursor, 10)
            contentBytes = cursor.getBytes(11)
            accountKey = CursorUtils.getLong(cursor, 12, 0)
            uiState = CursorUtils.getInt(cursor, 13)
            uiDestination = CursorUtils.getInt(cursor, 14)
            uiDownloadedSize = CursorUtils.getLong(cursor, 15, 0)
        }

        override fun toContentValues(): ContentValues2 {
            val values = ContentValues2()
            values.put("fileName", fileName)
            values.put("mimeType", mimeType)
            values.put("size", size)
            values.put("contentId", contentId)
            values.put("contentUri", contentUri)
            values.put("cachedFile", cachedFileUri)
            values.put("messageKey", messageKey)
            values.put("location", location)
            values.put("encoding", encoding)
            values.put("flags", flags)
            values.put("content_bytes", contentBytes)
            values.put("accountKey", accountKey)
            values.put("uiState", uiState)
            values.put("uiDestination", uiDestination)
            values.put("uiDownloadedSize", uiDownloadedSize)
            return values
        }

        override fun toString(): String = "Attachment2(id=$id, fileName=$fileName, messageKey=$messageKey, uiState=$uiState)"

        companion object {
            const val TABLE_NAME = "Attachment"

            val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/attachment")

            val MESSAGE_ID_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/attachment/message")

            val CONTENT_PROJECTION = arrayOf(
                "_id", "fileName", "mimeType", "size", "contentId", "contentUri", "cachedFile", "messageKey",
                "location", "encoding", "flags", "content_bytes", "accountKey", "uiState", "uiDestination",
                "uiDownloadedSize"
            )

            /** The attachment with the given row id; null when there is none. */
            fun restoreWithId(id: Long): Attachment2? =
                restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, id) { Attachment2() }
        }
    }

    /** The SDK's row of the email database's Body table: a message's html and plain text, by its message's id. */
    open class LocalBody() : EmailContent() {
        var messageKey: Long = 0
        var htmlContent: String? = null
        var textContent: String? = null
        var sourceMessageKey: Long = 0
        var quotedTextStartPos: Int = 0

        init {
            baseUri = CONTENT_URI
        }

        constructor(cursor: SqlCursor) : this() {
            restore(cursor)
        }

        override fun restore(cursor: SqlCursor) {
            baseUri = CONTENT_URI
            id = CursorUtils.getLong(cursor, 0, -1)
            messageKey = CursorUtils.getLong(cursor, 1, 0)
            htmlContent = cursor.getString(2)
            textContent = cursor.getString(3)
            sourceMessageKey = CursorUtils.getLong(cursor, 4, 0)
            quotedTextStartPos = CursorUtils.getInt(cursor, 5)
        }

        override fun toContentValues(): ContentValues2 {
            val values = ContentValues2()
            values.put("messageKey", messageKey)
            values.put("htmlContent", htmlContent)
            values.put("textContent", textContent)
            values.put("sourceMessageKey", sourceMessageKey)
            values.put("quotedTextStartPos", quotedTextStartPos)
            return values
        }

        companion object {
            const val TABLE_NAME = "Body"

            val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/body")

            val CONTENT_PROJECTION =
                arrayOf("_id", "messageKey", "htmlContent", "textContent", "sourceMessageKey", "quotedTextStartPos")

            /** The body of the message with the given id; null when it has none. */
            fun restoreWithMessageId(messageId: Long): LocalBody? =
                restoreContents(CONTENT_URI, CONTENT_PROJECTION, "messageKey=?", arrayOf(messageId.toString()), null) {
                    LocalBody()
                }.firstOrNull()
        }
    }
}
