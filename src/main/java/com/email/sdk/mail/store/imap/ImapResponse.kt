/*
 * Wraps one parsed IMAP server response as a list of elements: a status keyword at index 0, an
 * optional bracketed response-code list at index 1, and the status text after it. Every accessor
 * reads through the OrEmpty getters, so a missing or wrongly typed element gives an empty string
 * or list rather than an error. The status check gates both the response-code and status-text
 * lookups.
 */
package com.email.sdk.mail.store.imap

class ImapResponse internal constructor(private val text: String?, val continuation: Boolean) : ImapList() {
    companion object {
        fun isStatusKeyword(keyword: String): Boolean =
            "OK".equals(keyword, ignoreCase = true) ||
                "NO".equals(keyword, ignoreCase = true) ||
                "BAD".equals(keyword, ignoreCase = true) ||
                "PREAUTH".equals(keyword, ignoreCase = true) ||
                "BYE".equals(keyword, ignoreCase = true)
    }

    // Only responses without text are matched; others always yield false.
    suspend fun matchesAt(idx: Int, value: String): Boolean =
        if (hasText()) false else getStringOrEmpty(idx).equalsIgnoreCase(value)

    suspend fun isNo(): Boolean = isKeyword(0, "NO")
    suspend fun isOk(): Boolean = isKeyword(0, "OK")

    /**
     * Element 0's text is compared case-insensitively against the five keywords, so a response
     * starting with an empty or non-keyword element is not a status response.
     */
    suspend fun isStatusResponse(): Boolean = isStatusKeyword(getStringOrEmpty(0).getText())

    fun hasText(): Boolean = text != null

    override fun toString(): String {
        // Continuation responses print "+"; otherwise the text is printed, which shows as "null"
        // when no text is set.
        val prefix = if (continuation) "+" else text
        return "#$prefix# ${super.toString()}"
    }

    suspend fun getAlertTextOrEmpty(): ImapString =
        if (!getResponseCodeOrEmpty().equalsIgnoreCase("ALERT")) ImapString.empty else getStringOrEmpty(2)

    suspend fun getResponseCodeOrEmpty(): ImapString =
        if (!isStatusResponse()) ImapString.empty else getListOrEmpty(1).getStringOrEmpty(0)

    suspend fun getStatusResponseTextOrEmpty(): ImapString {
        return if (!isStatusResponse()) ImapString.empty else {
            // When element 1 is a list, the status text sits at index 2 rather than 1.
            val responseCodeIndex = if (getElementOrNone(1).isList()) 2 else 1
            getStringOrEmpty(responseCodeIndex)
        }
    }
    suspend fun isBad(): Boolean = isKeyword(0, "BAD")
}
