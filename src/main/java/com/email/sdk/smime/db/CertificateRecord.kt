package com.email.sdk.smime.db

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * The certificate a conversation's message was signed with: a row of the provider's conversationCert view (the
 * message's link joined with its stored certificate).
 */
class CertificateRecord(cursor: SqlCursor) {
    val id: Long = CursorUtils.getLong(cursor, "_id", -1L)
    val certId: Long = CursorUtils.getLong(cursor, "certId", 0L)
    val accountKey: Long = CursorUtils.getLong(cursor, "accountKey", 0L)
    val signingTime: Long = CursorUtils.getLong(cursor, "signingTime", 0L)
    val trust: Boolean = CursorUtils.getInt(cursor, "trust") != 0
    val cert: ByteArray? = CursorUtils.columnIndex(cursor, "cert").let { if (it < 0) null else cursor.getBytes(it) }

    companion object {
        private val uri = Uri2.parse("${CertificateContent.getAuthorityUri()}/conversationCert")

        fun getUri(): Uri2 = uri
    }
}
