package com.email.sdk.utils

import com.email.sdk.core.AppContextProvider
import com.velberia.emailcommon.utility.SnippetUtility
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

    /** A body's snippet, its text before the quote, whether that was worked out, and the quote's start. */
    class MessageBodyParserImpl(
        val snippet: String?,
        val shortBody: CharSequence,
        val flagCalcBody: Boolean,
        val quoteIndex: Long
    )

    /** The bodies that parseHtml rewrote (re-serialized), with the text they held before. */
    internal val rewritten = java.util.WeakHashMap<StringBuilder, String>()

    /**
     * The snippet of an HTML body, as the program's SnippetUtility makes it; the builder is left holding
     * the body as its quote parser re-serialized it.
     */
    fun parseHtml(from: String?, subject: String?, html: StringBuilder): MessageBodyParserImpl {
        val original = html.toString()
        val buffer = StringBuffer(original)
        val info = SnippetUtility.makeSnippetFromHtmlText(from, subject, buffer, AppContextProvider.getContext())
        if (!original.contentEquals(buffer)) {
            html.setLength(0)
            html.append(buffer)
            rewritten[html] = original
        }
        return MessageBodyParserImpl(info.snippet, info.noQuoteText, info.bodyCalc, info.quoteIdx)
    }

    /** The snippet of a plain-text body: all of it is the reply part. */
    fun parseText(text: StringBuilder): MessageBodyParserImpl {
        val info = SnippetUtility.makeSnippetFromText(StringBuffer(text))
        return MessageBodyParserImpl(info.snippet, info.noQuoteText, info.bodyCalc, info.quoteIdx)
    }

    private fun charsetOf(name: String?): Charset =
        name?.let { runCatching { Charset.forName(it) }.getOrNull() } ?: Charsets.UTF_8
}
