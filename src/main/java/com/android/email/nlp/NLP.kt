/*
 * Finds date and time phrases in an email body and wraps each one in an HTML span whose title
 * holds JSON built from RecurrenceFactory. processBody splits the body into chunks of 30000
 * characters. Each chunk goes through replaceCharsWith with a marker string, is sent through
 * NLPRequester and parsed by NLPParser, and has its results replaced from the last offset back to
 * the first. The list that replaceCharsWith filled is then handed to interleaveDelimiters with the
 * same marker. replaceBodyAndSave runs a stored body through processBody on NLPThreadPool and
 * saves the result as HTML, and stripNlpSpans undoes the wrapping by moving each span's children
 * into its parent.
 */
package com.android.email.nlp

import android.content.Context
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.nlp.recurrence.RecurrenceFactory
import com.android.email.mail.internet.EmailHtmlUtil
import com.android.email.provider.Utilities
import com.android.email.utils.AssetUtils
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.EmailContent
import com.google.gson.Gson
import java.io.File
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

object NLP {
    @JvmField
    val CONFIG_PATH = "slp${File.separator}config.json"

    /**
     * Maps each opening bracket to its closer. getReplaceRange uses these to pull a bracket next
     * to a match into the replaced text when the match holds its partner; the full-width
     * parenthesis is a separate pair.
     */
    @JvmField
    val BRACKET_PAIRS = mapOf(
            ('(' to ')'),
            ('<' to '>'),
            ('（' to '）'),
            ('{' to '}'),
            ('[' to ']')
    )

    @JvmStatic
    fun processBody(body: String): String {
        // An empty body is returned as it is, before the SDK is started.
        if (TextUtils.isEmpty(body)) {
            return body
        }
        // The SDK must be up before any request is made.
        initSdk()
        val sb = StringBuilder()
        val unescapeHTMLBody = body
        val nlpRequester = createRequester()
        // Each chunk is handled alone, so result offsets are relative to their chunk, and a phrase
        // cut by a chunk boundary is seen as two pieces.
        val segments = unescapeHTMLBody.chunked(30000)
        for (segment in segments) {
            val spans = arrayListOf<Char>()
            val filterBody = segment.replaceCharsWith(
                    "\u200e@email\u200e",
                    spans)
            val requestBody = nlpRequester.request(filterBody)
            // This starts as the filtered chunk, so a null parse or any thrown error leaves the
            // chunk's text unchanged.
            var responseBody = filterBody
            try {
                NLPParser.parse(requestBody)?.apply {
                    responseBody = replaceTextByNLPResults(filterBody, this)
                }
            } catch (ignore: Throwable) {
            }
            sb.append(responseBody.interleaveDelimiters(
                    "\u200e@email\u200e",
                    list = spans))
        }
        return sb.toString()
    }

    @JvmStatic
    fun stripNlpSpans(body: String): String {
        // 1. 使用 Jsoup 解析
        val doc = Jsoup.parse(body)
        // 2. 选择所有需要去掉的 span
        doc.select("span[class=nlp-elements-email]").forEach { span: Element ->
            // 3.1 找到父节点 插入子节点
            span.parent()?.apply {
                // Inserting at the span's sibling index before removing the span keeps its
                // children in the span's place and in their order.
                this.insertChildren(span.siblingIndex(), span.childNodes())
            }
            // 3.2 移除自己
            span.remove()
        }
        // 4. 返回清理后的 HTML 文本
        return doc.body().html()
    }


    @JvmStatic
    fun replaceBodyAndSave(context: Context, messageId: Long) {
        try {
            // When no body is stored for the message, nothing is done.
            val body: EmailContent.Body = EmailContent.Body.restoreBodyWithMessageId(context, messageId) ?: return
            // Plain text is used only when there is no HTML, turned into HTML that keeps its line
            // breaks, as the result is always stored as HTML content.
            val content = if (!body.mHtmlContent.isNullOrEmpty()) body.mHtmlContent
                    else EmailHtmlUtil.escapeCharacterToDisplay(body.mTextContent)
            // Null content skips the work. The task always writes its output to mHtmlContent, even
            // when the source was plain text.
            content?.let {
                NLPThreadPool.getInstance().execute3 {
                    body.mHtmlContent = processBody(it)
                    Utilities.saveOrUpdate(body, context)
                }
            }
        } catch (e: Throwable) {
            // Failures here are only logged, with the exception message alone.
            LogUtils.debug("NLP", "replaceBodyAndSave exception: ${e.message}")
        }
    }

    @VisibleForTesting
    fun initSdk() {
        // Start is skipped when the SDK is already available.
        if (!NLPSDKAdapter.isAvailable())
            NLPSDKAdapter.start()
    }

    @VisibleForTesting
    fun isLengthMismatch(result: NLPResult): Boolean {
        // When the reported length differs from the value's length, wrapWithSpan takes its
        // HTML-parsing path.
        return result.length != result.value.length
    }

    @VisibleForTesting
    fun wrapWithSpan(json: String, nlpResult: NLPResult, text: String): String {
        // On a mismatch the text is treated as HTML: only its decoded text is kept, placed before,
        // inside or after the span. With a matching length the raw text goes inside. Plain text
        // with no element has a null root and lands inside the span.
        val (msgHeader, mtext, msgFooter) = if (isLengthMismatch(nlpResult)) {
            val document = Jsoup.parse(text)
            val header = StringBuilder()
            val mainText = StringBuilder()
            val footer = StringBuilder()

            val root = document.body().firstElementChild()
            // Decoded text is encoded again, so escaped markup stays text in the stored HTML.
            val lastText: String? = TextUtils.htmlEncode(document.body().text())

            // The element's tag decides whether its text goes before, inside or after the span
            val tag = root?.tag()
            when {
                tag != null && tag.isClosingTag() -> header.append(lastText)
                tag != null && tag.isNonVoidBlock() -> footer.append(lastText)
                else -> mainText.append(lastText)
            }
            Triple(header.toString(), mainText.toString(), footer.toString())
        } else {
            Triple("", text, "")
        }

        // The JSON is HTML-encoded so that its quotes cannot end the title attribute early.
        return String.format(
                "%s<span class=\"nlp-elements-email\" title=\"%s\" style=\"color: #007BFF; text-decoration: underline\">%s</span>%s",
                msgHeader, TextUtils.htmlEncode(json), mtext, msgFooter)
    }

    @VisibleForTesting
    fun charAtOrNul(body: String, i: Int): Char {
        // Any out-of-range index, including a negative one, gives NUL. NUL is not in
        // BRACKET_PAIRS, so the edges of the body never match a bracket.
        return if (i >= body.length || i < 0)
            '\u0000' else body[i]
    }

    @VisibleForTesting
    fun charBefore(body: String, i: Int): Char {
        // Both index 0 and any index at or past the end give NUL; for example, charBefore("ab", 2)
        // is NUL.
        if (i <= 0 || i >= body.length) {
            return '\u0000'
        }
        return body[i - 1]
    }

    @VisibleForTesting
    fun createRequester(): NLPRequester = NLPRequester()

    fun copySlpAssets(context: Context) {
        // Copies the asset folder "slp" into the app's files directory under the same name.
        AssetUtils.copyFolderToFileSystem(context,
                "slp",
                "${context.filesDir.path}${File.separator}slp")
    }

    @VisibleForTesting
    fun getReplaceRange(i: Int, body: String,
                        nlpResult: NLPResult): Triple<Int, Int, String> {
        // substring throws when the result runs past the body; replaceTextByNLPResults catches
        // this and skips that result.
        val originText = body.substring(i, i + nlpResult.length)
        val prevChar = charBefore(body, i)
        // 如果检测到闭合符号
        val hasClosePrefix = hasMatchingCloser(prevChar, originText)

        val nextChar = charAtOrNul(body, i + nlpResult.length)
        // 如果检测到闭合符号
        val hasCloseSuffix = hasOpeningBracket(nextChar, originText)
        // Each side grows by at most one character. Example: body "a(b)c" with offset 2 and length
        // 2 gives text "b)". The previous char '(' has its closer in the text and the next char
        // 'c' is no closer, so the result is (1, 4, "(b)").
        return if (hasCloseSuffix && hasClosePrefix) {
            Triple(i - 1,
                    i + nlpResult.length + 1,
                    "$prevChar$originText$nextChar")
        } else if (hasCloseSuffix) {
            Triple(i,
                    i + nlpResult.length + 1,
                    "$originText$nextChar")
        } else if (hasClosePrefix) {
            Triple(i - 1,
                    i + nlpResult.length,
                    "$prevChar$originText")
        } else {
            Triple(i,
                    i + nlpResult.length,
                    originText)
        }
    }

    @VisibleForTesting
    fun hasOpeningBracket(c: Char, originText: String): Boolean {
        // A reverse lookup: it finds the pair whose closer is c, then checks whether the text
        // holds the opener.
        return BRACKET_PAIRS
                .entries
                .firstOrNull { it.value == c }
                ?.let {
                    originText.contains(it.key)
                } ?: false
    }

    @VisibleForTesting
    fun hasMatchingCloser(c: Char, originText: String): Boolean {
        // A direct lookup, so c must be an opening bracket.
        return BRACKET_PAIRS[c]
                ?.let { originText.contains(it) } ?: false
    }

    @VisibleForTesting
    fun replaceTextByNLPResults(body: String, results: List<NLPResult>): String {
        var sb = body
        // Descending offsets rewrite the later text first, so the earlier part of sb still lines
        // up with body, against which every range is computed. A result that fails is skipped and
        // the rest go on.
        results
                .sortedByDescending { it.offset }
                .forEach { nlpResult ->
                    try {
                        val range = getReplaceRange(nlpResult.offset, body, nlpResult)
                        sb = sb.replaceRange(range.first,
                                range.second,
                                rewriteWithRecurrence(nlpResult, range.third)).toString()
                    } catch (ignore: Throwable) {
                    }
                }
        return sb
    }

    @VisibleForTesting
    fun rewriteWithRecurrence(result: NLPResult, originText: String): String {
        // When RecurrenceFactory gives no date-time, the text stays as it was, without a span.
        return RecurrenceFactory.create(result).toDateTime()?.let {
            wrapWithSpan(Gson().toJson(it), result, originText)
        } ?: originText
    }
}
