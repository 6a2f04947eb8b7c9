package common

import com.email.sdk.api.Conversation

/**
 * Formats the texts of a conversation row.
 */
object FolderTitleFormatter {

    private val SPACES = Regex("\\s+")

    /** The conversation's snippet, on one line when singleLine is set. */
    fun formatTitle(conversation: Conversation, singleLine: Boolean): String =
        formatAddress(conversation.snippet, singleLine)

    /** The text, empty for none, with its runs of spaces and line breaks made one space when singleLine is set. */
    fun formatAddress(text: String?, singleLine: Boolean): String {
        val value = text ?: ""
        return if (singleLine) value.replace(SPACES, " ").trim() else value
    }
}
