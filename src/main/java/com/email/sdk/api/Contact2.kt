package com.email.sdk.api

/**
 * A mail contact: an address and the name shown for it.
 */
class Contact2(var name: String?, var address: String) {

    /** The name shown for the contact: its name without header quotes, else its address. */
    fun getDisplayName(): String = NAME_UTIL.normalize(name)?.takeIf { it.isNotEmpty() } ?: address

    /** Turns a name as it stands in a mail header into the name shown. */
    class NameUtil {
        /** Drops the quotes and the spaces around a header's display name; null stays null. */
        fun normalize(name: String?): String? = name?.trim()?.removeSurrounding("\"")?.trim()
    }

    companion object {
        @JvmField
        val NAME_UTIL = NameUtil()

        /** The contact of an address as a header gives it ("Name <a@b.c>" or a bare address). */
        fun fromAddress(address: String?): Contact2 {
            val token = android.text.util.Rfc822Tokenizer.tokenize(address ?: "").firstOrNull()
            return Contact2(token?.name, token?.address ?: address ?: "")
        }
    }
}
