package com.email.sdk.utils

import com.email.sdk.api.Contact2

/**
 * The SDK's text helpers: emptiness, joining, the display form of a name from a mail header, the
 * compared form of an address, a prefix taken off.
 */
object TextUtils2 {

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()

    @JvmStatic
    fun join(delimiter: CharSequence, items: Iterable<*>): String = items.joinToString(delimiter)

    /** A name as a header gives it, for display: without its quotes and the spaces around them; null stays null. */
    @JvmStatic
    fun formatDisplayName(name: String?): String? = Contact2.NAME_UTIL.normalize(name)

    @JvmStatic
    fun formatName(name: String?): String? = formatDisplayName(name)

    /** An address as addresses are compared: trimmed; none gives "". */
    @JvmStatic
    fun normalize(address: String?): String = address?.trim() ?: ""

    /** [s] without [prefix] at its start (as it is when it does not start with it). */
    @JvmStatic
    fun stripPrefix(s: String?, prefix: String): String? = s?.removePrefix(prefix)
}
