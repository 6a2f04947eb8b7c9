package com.email.sdk.api

import com.email.sdk.customUtil.sdk.Uri2

/**
 * A conversation of the SDK's conversation list, as the list rows show it: its sender list
 * ([from], or [labels] when the senders were resolved), subject, snippet, date and flags.
 */
class Conversation(
    var id: Long,
    var uri: Uri2? = null,
) {
    var from: String? = null
    var labels: List<Contact2>? = null
    var subject: String? = null
    var snippet: String? = null
    var date: Long = 0
    var flags: Int = 0
    var messageCount: Int = 1
    /** 0 for mail, 1 for a merged ad, 2 for a merged circular. */
    var type: Int = 0
    var isRead: Boolean = false
    var isStarred: Boolean = false
    var isHidden: Boolean = false
    private var attachments: Boolean = false

    val itemId: Long
        get() = id

    fun hasAttachments(): Boolean = attachments

    fun setHasAttachments(hasAttachments: Boolean) {
        attachments = hasAttachments
    }

    override fun equals(other: Any?): Boolean = other is Conversation && other.id == id && other.uri == uri

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "[conversation id=$id, subject=$subject]"
}
