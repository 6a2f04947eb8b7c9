package com.email.sdk.customUtil.sdk

/**
 * The SDK's platform-free URI: a content URI kept as its text, such as
 * "content://com.android.email.provider/conversation/42".
 */
class Uri2 private constructor(private val text: String) {

    /** The last path segment, the row id of a content URI ("42" above); null when there is none. */
    fun getId(): String? {
        val path = text.substringBefore('?').substringBefore('#').substringAfter("://", text)
        return path.substringAfterLast('/', "").ifEmpty { null }
    }

    override fun equals(other: Any?): Boolean = other is Uri2 && other.text == text

    override fun hashCode(): Int = text.hashCode()

    override fun toString(): String = text

    companion object {
        @JvmStatic
        fun parse(text: String): Uri2 = Uri2(text)
    }
}
