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

    companion object {
        const val AUTHORITY = "com.email.sdk.provider"

        const val CONTENT_URI = "content://$AUTHORITY"

        private val contentUri: Uri2 = Uri2.parse(CONTENT_URI)

        fun contentUri(): Uri2 = contentUri
    }
}
