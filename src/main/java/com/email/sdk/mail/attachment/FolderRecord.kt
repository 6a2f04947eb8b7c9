package com.email.sdk.mail.attachment

/**
 * A folder as the attachment list picks the folders to show attachments of: its id, its parent's
 * id (-1 for a top folder) and its mailbox type.
 */
class FolderRecord(private val id: Long, private val parentId: Long, private val type: Int) {
    fun id(): Long = id
    fun parentId(): Long = parentId
    fun type(): Int = type
}
