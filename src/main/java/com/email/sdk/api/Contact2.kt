package com.email.sdk.api

/**
 * A mail contact: an address and the name shown for it.
 */
class Contact2(var name: String?, var address: String) {

    /** Turns a name as it stands in a mail header into the name shown. */
    class NameUtil {
        /** Drops the quotes and the spaces around a header's display name; null stays null. */
        fun normalize(name: String?): String? = name?.trim()?.removeSurrounding("\"")?.trim()
    }

    companion object {
        @JvmField
        val NAME_UTIL = NameUtil()
    }
}
