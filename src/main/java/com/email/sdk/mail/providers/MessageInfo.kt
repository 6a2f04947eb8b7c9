package com.email.sdk.mail.providers

/**
 * What a message list row shows besides its columns, worked out from them by the provider's message cursor
 * (`EmailProvider.MessageCursor`, handed out in its extras under "MessageInfo"): read and starred state, the
 * sender's name and address, the recipients and, for a row that merges several messages, their senders.
 */
class MessageInfo(
    val isRead: Boolean,
    val isStarred: Boolean,
    val senderName: String?,
    val priority: Int,
    val senderAddress: String?,
    val recipientNames: List<String>,
    val recipientAddresses: List<String>,
    val mergeSenderNames: List<String>,
    val mergeSenderAddresses: List<String>,
    val accountEmail: String?,
    val fromList: String?,
    val toList: String?,
)
