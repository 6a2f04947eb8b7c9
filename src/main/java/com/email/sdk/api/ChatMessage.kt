package com.email.sdk.api

import com.email.sdk.core.callback.WpsQueryHelper
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.mail.providers.Message

/**
 * A message of a chat (the messages of one chat key, newest first), read from the provider's chat
 * message rows, which carry the conversation view's message columns (Projection.messageProjection).
 */
class ChatMessage(cursor: AccountCursor) {
    val message: Message = Message(cursor, false)

    /** The row's preview text and server id (the projection's snippet and server uid columns). */
    private val preview: String? = cursor.getString(29)
    private val serverId: String? = cursor.getString(36)
    private var cachedFolder: Folder2? = null

    /** The account the chat is shown for, set by the screen that shows it. */
    var account: Account2? = null

    /** The conversation the message stands for in a message list: the message itself, by its id. */
    fun getConversationId(): Long = message.getMessageId()

    /** The mailbox that holds the message. */
    fun getFolderId(): Long = message.getMailboxKey()?.toLongOrNull() ?: -1L

    /** The mailbox that holds the message, read once from the provider unless one is set. */
    fun getFolder(): Folder2? = cachedFolder ?: WpsQueryHelper.getFolder(getFolderId()).also { cachedFolder = it }

    fun setFolder(folder: Folder2?) {
        cachedFolder = folder
    }

    fun getPreview(): String? = preview

    /** What a body download asks the server for: the message's server id. */
    fun getBodyPartId(): String? = serverId

    /** A message whose body is here is shown at once, so it is to be marked read rather than loaded. */
    fun needsMarkReadCheck(): Boolean = !message.getHtmlBody().isNullOrEmpty() || !message.getTextBody().isNullOrEmpty()

    fun isRead(): Boolean = message.isSeen()

    fun markRead(read: Boolean) {
        message.setSeen(read)
    }
}
