package com.email.sdk.mail.internet

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.mail.Address
import com.email.sdk.mail.Body
import com.email.sdk.mail.Message
import com.email.sdk.mime4j.ByteArrayInputStream2
import com.soywiz.klock.DateTime
import kotlinx.coroutines.runBlocking
import org.apache.commons.codec.DecoderException
import org.apache.commons.codec.net.QuotedPrintableCodec
import java.io.ByteArrayOutputStream
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

/**
 * A whole MIME message (RFC 822 headers and a body), built field by field or parsed from a stream.
 * Its recipients, subject and dates stand in its headers; a parsed body is kept decoded (base64 and
 * quoted-printable undone), a multipart body as a [MimeMultipart] of [MimeBodyPart]s.
 */
open class MimeMessage() : Message() {
    protected val header = MimeHeader()
    private var body: Body? = null
    private var bodyLoaded = false

    override var size: Long = 0

    val messageId: String?
        get() = header.getHeader("Message-ID")

    fun setMessageId(messageId: String) = header.setHeader("Message-ID", messageId)

    override val from: Array<Address>?
        get() = Address.parse(MimeUtility.unfold(header.getHeader("From")))

    /** The Sender header's address, else the first From address. */
    fun setFrom(address: Address?) = setAddressHeader("From", address?.let { arrayOf(it) })

    override val sender: String?
        get() = Address.parse(MimeUtility.unfold(header.getHeader("Sender"))).firstOrNull()?.address
            ?: from?.firstOrNull()?.address

    override val replyTo: Array<Address>?
        get() = Address.parse(MimeUtility.unfold(header.getHeader("Reply-To")))

    fun setReplyTo(replyTo: Array<Address>?) = setAddressHeader("Reply-To", replyTo)

    override fun getRecipients(type: RecipientType): Array<Address> =
        Address.parse(MimeUtility.unfold(header.getHeader(recipientHeader(type))))

    fun setRecipients(type: RecipientType, addresses: Array<Address>?) =
        setAddressHeader(recipientHeader(type), addresses)

    private fun recipientHeader(type: RecipientType): String = when (type) {
        RecipientType.TO -> "To"
        RecipientType.CC -> "Cc"
        RecipientType.BCC -> "Bcc"
    }

    private fun setAddressHeader(name: String, addresses: Array<Address>?) {
        if (addresses.isNullOrEmpty()) header.removeHeader(name) else header.setHeader(name, Address.toHeader(addresses))
    }

    /** The Date header; a missing or unreadable one gives the epoch. */
    override fun getSentDate(): DateTime =
        parseDate(MimeUtility.unfold(header.getHeader("Date")))?.let { DateTime.fromUnix(it) } ?: DateTime.fromUnix(0L)

    /** The first text of the message, up to 200 characters, whitespace folded. */
    override fun getPreview(): String {
        val viewables = ArrayList<com.email.sdk.mail.Part>()
        MimeUtility.collectParts(this, viewables, ArrayList())
        val text = viewables.firstOrNull { it.getMimeType().equals("text/plain", true) } ?: viewables.firstOrNull()
        val content = text?.let { runBlocking { MimeUtility.getTextFromPart(it) } } ?: return ""
        val plain = if (text.getMimeType().equals("text/html", true)) content.replace(Regex("<[^>]*>"), " ") else content
        return plain.replace(Regex("\\s+"), " ").trim().take(200)
    }

    /** Raw header lines ("Name: value", CRLF separated, folded lines continued) added as they stand. */
    override fun setHeader(header: String?) {
        if (header.isNullOrEmpty()) return
        readHeaders(header.split("\r\n", "\n")) { name, value -> this.header.addHeader(name, value) }
    }

    override fun getHeaders(name: String): Array<String> = header.getHeaderValues(name) ?: emptyArray()

    override fun addHeader(name: String, value: String) = header.addHeader(name, value)

    override fun setHeader(name: String, value: String) = header.setHeader(name, value)

    override fun hasHeader(name: String): Boolean = header.getHeader(name) != null

    override fun getContentType(): String = MimeUtility.unfold(header.getHeader("Content-Type")) ?: "text/plain"

    override fun getDescription(): String = MimeUtility.unfold(header.getHeader("Content-Disposition")) ?: ""

    override fun getMimeType(): String = MimeUtility.getHeaderParameter(getContentType(), null) ?: "text/plain"

    override fun getId(): String? = MimeUtility.unfold(header.getHeader("Content-Type"))

    override fun setBody(body: Body?) {
        this.body = body
        if (body is MimeMultipart) setHeader("Content-Type", body.getContentType())
    }

    override fun getBody(): Body? = body

    override fun getInputStream(): InputStream? = body?.getInputStream()

    /** Whether the whole message, body included, has been read. */
    fun isBodyLoaded(): Boolean = bodyLoaded

    /**
     * The headers (with a Message-ID and MIME-Version when missing), then the body; a text body in base64,
     * a parsed body encoded again as its Content-Transfer-Encoding says.
     */
    override suspend fun writeContent(outputStream: OutputStream) {
        if (header.getHeader("Message-ID") == null) setMessageId(generateMessageId())
        if (header.getHeader("MIME-Version") == null) header.setHeader("MIME-Version", "1.0")
        if (body is TextBody) header.setHeader("Content-Transfer-Encoding", "base64")
        header.writeTo(outputStream)
        outputStream.write("\r\n".toByteArray(Charsets.UTF_8))
        when (val content = body) {
            is MimeMultipart -> content.writeTo(outputStream)
            is TextBody -> outputStream.write(
                Base64.getMimeEncoder(76, "\r\n".toByteArray()).encode(content.getText().toByteArray(Charsets.UTF_8))
            )
            null -> {}
            else -> content.getInputStream()?.let { input -> writeLeaf(content, input, header, outputStream) }
        }
    }

    /** Reads headers and body from the stream (blocking on it), replacing what the message held. */
    fun parse(input: InputStream?) {
        val bytes = runBlocking { readAll(input) }
        parseBytes(bytes, true)
    }

    private fun parseBytes(bytes: ByteArray, loadBody: Boolean) {
        header.clear()
        val (headerLines, bodyBytes) = splitHeader(bytes)
        readHeaders(headerLines) { name, value -> header.addHeader(name, value) }
        body = null
        if (loadBody) {
            body = readBody(getContentType(), header.getHeader("Content-Transfer-Encoding"), bodyBytes)
            bodyLoaded = true
        }
        size = bytes.size.toLong()
    }

    /** A decoded leaf body: its bytes, read as a stream. */
    private class BytesBody(private val bytes: ByteArray) : Body {
        override fun getInputStream(): InputStream = ByteArrayInputStream2(bytes)
    }

    companion object {
        /** A new unique Message-ID value, "<random@email.android.com>". */
        fun generateMessageId(): String =
            "<" + UUID.randomUUID().toString().replace("-", "") + "@email.android.com>"

        /** A message read from the stream; with [loadBody] false only its headers are kept. */
        suspend fun parse(stream: InputStream?, loadBody: Boolean): MimeMessage {
            val message = MimeMessage()
            message.parseBytes(readAll(stream), loadBody)
            return message
        }

        private suspend fun readAll(input: InputStream?): ByteArray {
            val out = ByteArrayOutputStream()
            if (input == null) return out.toByteArray()
            val buffer = ByteArray(8192)
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                out.write(buffer, 0, count)
            }
            return out.toByteArray()
        }

        /** The header lines up to the first empty line, and the bytes after it. */
        private fun splitHeader(bytes: ByteArray): Pair<List<String>, ByteArray> {
            val text = String(bytes, Charsets.ISO_8859_1)
            // No headers at all: the body starts after the first, empty line.
            if (text.startsWith("\r\n")) return Pair(emptyList(), bytes.copyOfRange(2, bytes.size))
            if (text.startsWith("\n")) return Pair(emptyList(), bytes.copyOfRange(1, bytes.size))
            var end = text.indexOf("\r\n\r\n")
            var skip = 4
            val lf = text.indexOf("\n\n")
            if (end < 0 || (lf in 0 until end)) {
                end = lf
                skip = 2
            }
            if (end < 0) return Pair(text.split("\r\n", "\n"), ByteArray(0))
            return Pair(text.substring(0, end).split("\r\n", "\n"), bytes.copyOfRange(end + skip, bytes.size))
        }

        private fun readHeaders(lines: List<String>, add: (String, String) -> Unit) {
            var name: String? = null
            val value = StringBuilder()
            for (line in lines) {
                if ((line.startsWith(" ") || line.startsWith("\t")) && name != null) {
                    value.append("\r\n").append(line)
                    continue
                }
                if (name != null) add(name, value.toString())
                val colon = line.indexOf(':')
                if (colon <= 0) {
                    name = null
                    continue
                }
                name = line.substring(0, colon).trim()
                value.setLength(0)
                value.append(line.substring(colon + 1).trim())
            }
            if (name != null) add(name, value.toString())
        }

        private fun readBody(contentType: String, encoding: String?, bytes: ByteArray): Body {
            val mimeType = MimeUtility.getHeaderParameter(contentType, null) ?: "text/plain"
            val boundary = MimeUtility.getHeaderParameter(contentType, "boundary")
            if (mimeType.startsWith("multipart/", true) && boundary != null) {
                val multipart = MimeMultipart(contentType)
                for (partBytes in splitParts(bytes, boundary)) {
                    val (lines, partBody) = splitHeader(partBytes)
                    val part = MimeBodyPart()
                    readHeaders(lines) { name, value -> part.addHeader(name, value) }
                    part.setBody(readBody(part.getContentType(), part.getHeaders("Content-Transfer-Encoding").firstOrNull(), partBody))
                    part.size = partBody.size.toLong()
                    multipart.addBodyPart(part)
                }
                return multipart
            }
            return BytesBody(decode(bytes, MimeUtility.unfold(encoding)?.trim()))
        }

        /** The parts between "--boundary" lines, up to "--boundary--". */
        private fun splitParts(bytes: ByteArray, boundary: String): List<ByteArray> {
            val text = String(bytes, Charsets.ISO_8859_1)
            val delimiter = "--$boundary"
            val parts = ArrayList<ByteArray>()
            var start = -1
            var index = 0
            while (index <= text.length) {
                val lineEnd = text.indexOf('\n', index).let { if (it < 0) text.length else it }
                val line = text.substring(index, lineEnd).trimEnd('\r')
                if (line == delimiter || line == "$delimiter--") {
                    if (start >= 0) {
                        var end = index
                        if (end > start && text[end - 1] == '\n') end--
                        if (end > start && text[end - 1] == '\r') end--
                        parts.add(bytes.copyOfRange(start, maxOf(start, end)))
                    }
                    if (line == "$delimiter--") break
                    start = minOf(lineEnd + 1, text.length)
                }
                index = lineEnd + 1
            }
            return parts
        }

        private fun decode(bytes: ByteArray, encoding: String?): ByteArray = when {
            "base64".equals(encoding, true) ->
                try {
                    Base64.getMimeDecoder().decode(bytes)
                } catch (e: IllegalArgumentException) {
                    bytes
                }
            "quoted-printable".equals(encoding, true) ->
                try {
                    QuotedPrintableCodec.decodeQuotedPrintable(bytes)
                } catch (e: DecoderException) {
                    bytes
                }
            else -> bytes
        }

        private fun encode(bytes: ByteArray, encoding: String?): ByteArray = when {
            "base64".equals(encoding, true) -> Base64.getMimeEncoder(76, "\r\n".toByteArray()).encode(bytes)
            "quoted-printable".equals(encoding, true) -> QuotedPrintableCodec.encodeQuotedPrintable(null, bytes, true)
            else -> bytes
        }

        /**
         * A leaf body's bytes as read from [input]; a parsed body in base64 or quoted-printable is
         * encoded again as the part's Content-Transfer-Encoding says.
         */
        internal suspend fun writeLeaf(content: Body, input: InputStream, header: MimeHeader, outputStream: OutputStream) {
            val encoding = MimeUtility.unfold(header.getHeader("Content-Transfer-Encoding"))?.trim()
            if (content is BytesBody && ("base64".equals(encoding, true) || "quoted-printable".equals(encoding, true))) {
                outputStream.write(encode(readAll(input), encoding))
                return
            }
            val buffer = ByteArray(8192)
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                outputStream.write(buffer, 0, count)
            }
        }

        /** Milliseconds of an RFC 822 date, its comments left out; null when it can't be read. */
        private fun parseDate(date: String?): Long? {
            if (date.isNullOrBlank()) return null
            return try {
                ZonedDateTime.parse(date.replace(Regex("\\([^)]*\\)"), "").trim(), DateTimeFormatter.RFC_1123_DATE_TIME)
                    .toInstant().toEpochMilli()
            } catch (e: RuntimeException) {
                null
            }
        }
    }
}
