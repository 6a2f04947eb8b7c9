package com.email.sdk.mail.internet

import android.net.Uri
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.io.Base64Coder
import com.email.sdk.customUtil.io.Base64InputStream
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.mail.Body
import com.email.sdk.mime4j.ByteArrayInputStream2
import com.email.sdk.provider.EmailContent
import java.io.FileNotFoundException

/**
 * The body of an attachment stored on this device, for a message being sent: its content read from
 * the attachment's bytes, else its cached file, else its content uri, given out in base64 with CRLF
 * line breaks (the transfer encoding its part declares).
 */
class LocalAttachmentBody(private val attachment: EmailContent.Attachment2) : Body {

    /** The base64 of the content; null when no source of it can be opened. */
    override fun getInputStream(): InputStream? {
        val source: InputStream = attachment.contentBytes?.let { ByteArrayInputStream2(it) }
            ?: open(attachment.cachedFileUri)
            ?: open(attachment.contentUri)
            ?: return null
        return Base64InputStream(source, Base64Coder.CRLF, true)
    }

    /** A missing file is no error: the next source is tried. */
    private fun open(uri: String?): InputStream? {
        if (uri.isNullOrEmpty()) return null
        return try {
            AppContextProvider.getContext().contentResolver.openInputStream(Uri.parse(uri))?.let { JavaInputStream(it) }
        } catch (e: FileNotFoundException) {
            null
        }
    }

    /** A java.io stream read as the SDK's stream. */
    private class JavaInputStream(private val input: java.io.InputStream) : InputStream() {
        override suspend fun read(): Int = input.read()

        override suspend fun read(bytes: ByteArray, off: Int, len: Int): Int = input.read(bytes, off, len)

        override suspend fun closeSuspend() = input.close()
    }
}
