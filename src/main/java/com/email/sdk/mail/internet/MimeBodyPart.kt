package com.email.sdk.mail.internet

import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.mail.Body
import com.email.sdk.mail.Part
import java.util.Base64

/**
 * One part of a MIME message: its headers and its body. [getId] is the part's Content-Type header as
 * it stands (with its parameters, such as a name or a calendar method), [getDescription] its
 * Content-Disposition header.
 */
open class MimeBodyPart() : Part {
    protected val header = MimeHeader()
    private var body: Body? = null

    override var size: Long = 0

    constructor(body: Body?, contentType: String?) : this() {
        if (contentType != null) {
            setHeader("Content-Type", contentType)
        }
        setBody(body)
    }

    override fun getHeaders(name: String): Array<String> = header.getHeaderValues(name) ?: emptyArray()

    override fun addHeader(name: String, value: String) = header.addHeader(name, value)

    override fun setHeader(name: String, value: String) = header.setHeader(name, value)

    override fun hasHeader(name: String): Boolean = header.getHeader(name) != null

    override fun getContentType(): String = MimeUtility.unfold(header.getHeader("Content-Type")) ?: "text/plain"

    override fun getDescription(): String = MimeUtility.unfold(header.getHeader("Content-Disposition")) ?: ""

    override fun getMimeType(): String = MimeUtility.getHeaderParameter(getContentType(), null) ?: "text/plain"

    override fun getId(): String? = MimeUtility.unfold(header.getHeader("Content-Type"))

    /** A multipart body sets the part's type to its own; a text body goes out in base64. */
    override fun setBody(body: Body?) {
        this.body = body
        if (body is MimeMultipart) {
            setHeader("Content-Type", body.getContentType())
        } else if (body is TextBody) {
            setHeader("Content-Transfer-Encoding", "base64")
        }
    }

    override fun getBody(): Body? = body

    override suspend fun writeContent(outputStream: OutputStream) {
        header.writeTo(outputStream)
        outputStream.write("\r\n".toByteArray(Charsets.UTF_8))
        when (val content = body) {
            is MimeMultipart -> content.writeTo(outputStream)
            is TextBody -> outputStream.write(
                Base64.getMimeEncoder(76, "\r\n".toByteArray()).encode(content.getText().toByteArray(Charsets.UTF_8))
            )
            null -> {}
            else -> content.getInputStream()?.let { input ->
                try {
                    MimeMessage.writeLeaf(content, input, header, outputStream)
                } finally {
                    input.closeSuspend()
                }
            }
        }
    }
}
