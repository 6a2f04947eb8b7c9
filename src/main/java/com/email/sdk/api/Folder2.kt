package com.email.sdk.api

/**
 * A mail folder of the SDK, as the conversation list reads it.
 */
class Folder2(var name: String, var type: Int) {

    /** Drafts, outbox, sent, trash and spam: the folders that hold no starrable inbox mail. */
    fun isSpecial(): Boolean = type in SPECIAL_TYPES

    /** Mail in the folder can be flagged (starred): any folder but the special ones. */
    fun supportsFlags(): Boolean = !isSpecial()

    companion object {
        const val TYPE_INBOX = 0
        const val TYPE_DRAFTS = 3
        const val TYPE_OUTBOX = 4
        const val TYPE_SENT = 5
        const val TYPE_TRASH = 6
        const val TYPE_SPAM = 7
        private val SPECIAL_TYPES = setOf(TYPE_DRAFTS, TYPE_OUTBOX, TYPE_SENT, TYPE_TRASH, TYPE_SPAM)
    }
}
