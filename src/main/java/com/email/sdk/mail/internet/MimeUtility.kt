package com.email.sdk.mail.internet

import com.email.sdk.mail.Part
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import com.android.emailcommon.internet.MimeUtility as HeaderUtility

/**
 * The MIME helpers of the SDK: a header value's folds and encoded words (the program's own
 * header handling, [HeaderUtility]) and, on the SDK's parts, which parts are shown and their text.
 */
object MimeUtility {

    /** The header value on one line. */
    @JvmStatic
    fun unfold(s: String?): String? = HeaderUtility.unfold(s)

    /** The header value with its RFC 2047 encoded words decoded. */
    @JvmStatic
    fun decode(s: String?): String? = HeaderUtility.decode(s)

    /** A header value as read from a message: unfolded, then decoded. */
    @JvmStatic
    fun decodeHeader(s: String?): String? = HeaderUtility.unfoldAndDecode(s)

    /** A parameter of a header value ("charset" of "text/plain; charset=utf-8"); a null name gives the value itself. */
    @JvmStatic
    fun getHeaderParameter(header: String?, name: String?): String? = HeaderUtility.getHeaderParameter(header, name)

    @JvmStatic
    fun getParameter(header: String?, name: String?): String? = getHeaderParameter(header, name)

    /** A content type that is shown in the message's body: text of any kind. */
    @JvmStatic
    fun isInlineContentType(contentType: String?): Boolean =
        HeaderUtility.mimeTypeMatches(getHeaderParameter(contentType, null), "text/*")

    /**
     * Sorts the parts of a message into what is shown (text parts that are no attachment) and
     * what is an attachment, through the parts of each multipart.
     */
    @JvmStatic
    fun collectParts(part: Part, viewables: ArrayList<Part>, attachments: ArrayList<Part>) {
        val disposition = part.getDescription()
        val dispositionType = getHeaderParameter(disposition, null)
        val attachment = "attachment".equals(dispositionType, ignoreCase = true) ||
            (getHeaderParameter(disposition, "filename") != null && !"inline".equals(dispositionType, ignoreCase = true))
        val body = part.getBody()
        if (body is MimeMultipart) {
            for (i in 0 until body.getCount()) {
                collectParts(body.getBodyPart(i), viewables, attachments)
            }
        } else if (!attachment && HeaderUtility.mimeTypeMatches(part.getMimeType(), "text/*")) {
            viewables.add(part)
        } else if (body != null || getHeaderParameter(part.getContentType(), "name") != null || attachment) {
            attachments.add(part)
        }
    }

    /** The text of a text part, in its charset; null for a part that is no text or has no body. */
    @JvmStatic
    suspend fun getTextFromPart(part: Part): String? {
        val body = part.getBody() ?: return null
        if (!HeaderUtility.mimeTypeMatches(part.getMimeType(), "text/*")) return null
        if (body is TextBody) return body.getText()
        val input = body.getInputStream() ?: return null
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        try {
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                out.write(buffer, 0, count)
            }
        } finally {
            input.closeSuspend()
        }
        val charsetName = getHeaderParameter(part.getContentType(), "charset")
        val charset = try {
            if (charsetName != null) Charset.forName(charsetName) else Charsets.US_ASCII
        } catch (e: IllegalArgumentException) {
            Charsets.US_ASCII
        }
        return String(out.toByteArray(), charset)
    }
}
