package com.email.sdk.api

import com.email.sdk.customUtil.sdk.AccountCursor

/**
 * One row of the attachment list (the WPS attachment manager, its detail and PDF screens): an attachment with
 * its download state, joined with its message's mailbox, receive time and sender, read by column name from the
 * cursor's current row. Two rows are equal while the list shows them the same (same attachment, message,
 * state, downloaded size, content and name).
 */
class AttachmentBean(cursor: AccountCursor) {
    val id: Int = cursor.intOf("_id")
    val mailboxId: Int = cursor.intOf("mailboxKey")
    val messageId: Int = cursor.intOf("messageKey")
    val attachmentName: String? = cursor.stringOf("fileName")
    val mimeType: String? = cursor.stringOf("mimeType")
    var contentUri: String? = cursor.stringOf("contentUri")
        private set
    val totalSize: Int = cursor.intOf("size")
    val downloadedSize: Int = cursor.intOf("uiDownloadedSize")
    /** The attachment's uiState (3: saved). */
    val tempState: Int = cursor.intOf("uiState")
    val recTimeStr: String? = cursor.stringOf("recvTime")
    val senderString: String? = cursor.stringOf("senderDisplayName")
    val senderAddress: String? = cursor.stringOf("senderAddress")

    /** The content uri in uri form: a stored file's bare path gets the file scheme. */
    fun handleContentUri() {
        val uri = contentUri
        if (uri != null && uri.startsWith("/")) {
            contentUri = "file://$uri"
        }
    }

    override fun equals(other: Any?): Boolean =
        other is AttachmentBean && id == other.id && messageId == other.messageId && tempState == other.tempState &&
            downloadedSize == other.downloadedSize && contentUri == other.contentUri &&
            attachmentName == other.attachmentName

    override fun hashCode(): Int = id * 31 + messageId

    private companion object {
        fun AccountCursor.intOf(column: String): Int = getColumnIndex(column).let { if (it < 0) 0 else getInt(it) ?: 0 }

        fun AccountCursor.stringOf(column: String): String? = getColumnIndex(column).let { if (it < 0) null else getString(it) }
    }
}
