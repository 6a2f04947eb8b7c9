package com.email.sdk.utils

import java.nio.charset.Charset

/**
 * What a message body will be kept as: its transfer encoding, its charset (the one named, when
 * this platform has it, else UTF-8) and its size in that charset. A body parsed from the whole
 * message is kept whole, so it is never truncated here.
 */
object BodyPreview {

    class Info(val transferEncoding: String?, val charset: Charset, val size: Long, val truncated: Boolean)

    fun previewHtml(charsetName: String?, transferEncoding: String?, html: CharSequence): Info {
        val charset = charsetOf(charsetName)
        return Info(transferEncoding, charset, html.toString().toByteArray(charset).size.toLong(), false)
    }

    fun previewText(text: CharSequence): Info =
        Info(null, Charsets.UTF_8, text.toString().toByteArray(Charsets.UTF_8).size.toLong(), false)

    private fun charsetOf(name: String?): Charset =
        name?.let { runCatching { Charset.forName(it) }.getOrNull() } ?: Charsets.UTF_8
}
