package com.email.sdk.mime4j

import com.email.sdk.mail.internet.MimeUtility
import java.util.Locale

/**
 * What the header of one body part says about its body: the MIME type (text/plain unless given; message/rfc822 in a
 * multipart/digest), the multipart boundary and the transfer encoding, filled field by field as the parser reads them.
 */
class BodyPartHeader(parent: BodyPartHeader?) {
    private var mimeType: String =
        if (parent != null && parent.mimeType == "multipart/digest") "message/rfc822" else "text/plain"
    private var boundary: String? = null
    private var transferEncoding: String = "7bit"

    fun addField(name: String, value: String) {
        val field = name.trim().lowercase(Locale.ROOT)
        val text = MimeUtility.unfold(value)?.trim() ?: return
        when (field) {
            "content-transfer-encoding" -> if (text.isNotEmpty()) transferEncoding = text.lowercase(Locale.ROOT)
            "content-type" -> {
                val type = text.substringBefore(';').trim().lowercase(Locale.ROOT)
                if (type.contains('/')) {
                    mimeType = type
                }
                if (isMultipart()) {
                    boundary = MimeUtility.getHeaderParameter(text, "boundary")
                }
            }
        }
    }

    fun isMultipart(): Boolean = mimeType.startsWith("multipart/")

    fun getBoundary(): String? = boundary

    fun isMessage(): Boolean = mimeType == "message/rfc822"

    fun isBase64Encoded(): Boolean = transferEncoding == "base64"

    fun isQuotedPrintableEncoded(): Boolean = transferEncoding == "quoted-printable"
}
