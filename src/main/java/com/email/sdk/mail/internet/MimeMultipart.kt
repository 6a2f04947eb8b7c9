package com.email.sdk.mail.internet

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.mail.Body
import com.email.sdk.mail.Part
import java.util.UUID

/**
 * A multipart body: its parts between boundary lines, as "multipart/[subType]".
 */
class MimeMultipart() : Body {
    private val parts = ArrayList<Part>()
    private var boundary: String = "--_com.email.sdk_" + UUID.randomUUID().toString().replace("-", "")
    private var subType: String = "mixed"
    var preamble: String? = null

    /** A multipart read from a message: its type and boundary from the Content-Type header. */
    constructor(contentType: String) : this() {
        MimeUtility.getHeaderParameter(contentType, null)?.substringAfter('/', "mixed")?.let { subType = it }
        boundary = MimeUtility.getHeaderParameter(contentType, "boundary") ?: boundary
    }

    fun getContentType(): String = "multipart/$subType; boundary=\"$boundary\""

    fun getSubType(): String = subType

    fun setSubType(subType: String) {
        this.subType = subType
    }

    fun addBodyPart(part: Part) {
        parts.add(part)
    }

    fun getBodyPart(index: Int): Part = parts[index]

    fun getCount(): Int = parts.size

    /** The parts between their boundary lines, each with its headers. */
    suspend fun writeTo(out: OutputStream) {
        preamble?.let { out.write((it + "\r\n").toByteArray(Charsets.UTF_8)) }
        for (part in parts) {
            out.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
            part.writeContent(out)
            out.write("\r\n".toByteArray(Charsets.UTF_8))
        }
        out.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
    }

    /** A multipart is read through its parts, not as one stream. */
    override fun getInputStream(): InputStream? = null
}
