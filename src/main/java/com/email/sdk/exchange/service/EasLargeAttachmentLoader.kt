/*
 * Downloads one attachment of an email message over Exchange ActiveSync and stores it through
 * AttachmentUtilities. load is the entry point: it builds a serialized request from the mailbox,
 * the message and the inherited protocolVersion, and sends it to the container named by
 * getContainerName with progress callbacks. It then MIME-decodes the response stream into a temp
 * file with ItemMimeMessageParser and passes the resolved file to finishLoadAttachment. Each
 * failure becomes an integer status code, and a finally block in load releases the stream, the
 * temp file, the parser and the inherited state.
 */
package com.email.sdk.exchange.service

import com.email.sdk.customUtil.io.FileInputStream
import com.email.sdk.customUtil.io.FileOutputStream
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.io.FileSystems
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.jdk.CertificateException
import com.email.sdk.customUtil.jdk.FileNotFoundException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.exchange.EasResponse
import com.email.sdk.exchange.adapter.ItemMimeMessageParser
import com.email.sdk.exchange.adapter.MimeMessageParser
import com.android.exchange.adapter.Serializer
import com.email.sdk.mail.attachment.AttachmentCancelException
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.Mailbox
import com.email.sdk.service.IEmailServiceCallback
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utils.Logger2

class EasLargeAttachmentLoader(
    account: Account2,
    private val mailbox: Mailbox,
    private val message: EmailMessage,
    callback: IEmailServiceCallback?
) : EasAttachmentLoader(account, callback) {

    /**
     * The request takes one of two shapes, chosen by whether the message has a long id. Without
     * one, the item is named by the mailbox and message server ids. With one, only the long id is
     * sent. From protocol 12.0 up, both shapes add the same nested element; below 12.0 they send
     * different tags and values. IOException and CertificateException are logged and give null,
     * which load turns into 32.
     */
    private suspend fun performServerRequest(att: Attachment2): EasResponse? {
        try {
            // Send the request to the server
            val s = Serializer.create()
            if (!needsServerFetch()) {
                s.start(1285)
                s.start(1286)
                s.data(1287, "Mailbox")
                s.data(18, mailbox.serverId)
                s.data(13, message?.serverId)
                s.start(1288)
                if (protocolVersion >= 12.0) {
                    s.data(34, "2")
                    s.start(1093)
                    s.data(1094, "4")
                    s.end()
                } else {
                    s.data(34, "2")
                }
                // The three end() calls close the elements opened at 1288, 1286 and 1285, since
                // the nested one was already closed. done() then finishes the document before
                // toByteArray reads it.
                s.end().end().end().done()
            } else {
                s.start(1285)
                s.start(1286)
                s.data(1287, "Mailbox")
                if (!StringUtils.isEmpty(message.longId)) {
                    s.data(984, message.longId)
                }
                s.start(1288)
                if (protocolVersion >= 12.0) {
                    s.data(34, "2")
                    s.start(1093)
                    s.data(1094, "4")
                    s.end()
                } else {
                    s.data(25, "7")
                }
                s.end().end().end().done()
            }

            val payload = s.toByteArray()
            // Transfer progress goes to the status callback under status 1 with this attachment's
            // message key and id, matching the first report made in load.
            return performServerRequest(getContainerName(), payload) { progress ->
                doStatusCallback(callback, att.messageKey, att.id, 1, progress)
            }
        } catch (e: IOException) {
            Logger2.d(TAG, "IOException while loading eas large attachment from server: ${e.message}")
        } catch (e: CertificateException) {
            Logger2.d(TAG, "CertificateException while loading eas large attachment from server: ${e.message}")
        }
        return null
    }

    protected fun getContainerName(): String {
        return "ItemOperations"
    }

    // The message is fetched by its long id when it has one
    private fun needsServerFetch(): Boolean {
        return !StringUtils.isEmpty(message.longId)
    }

    /**
     * Returns 17 when the parser resolved no file or the file can't be opened; otherwise returns
     * the status from saveAttachment. The stream is closed in finally even if saving throws, and a
     * close failure is only logged so it never replaces the status.
     */
    protected suspend fun finishLoadAttachment(att: Attachment2, file: PathFileSystem?, callback: IEmailServiceCallback?): Int {
        if (file == null) {
            return 17
        }
        val inputStream: InputStream
        try {
            inputStream = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            Logger2.e(TAG, "Could not open attachment file: ${e.message}")
            return 17
        }

        val statusCode = try {
            AttachmentUtilities.saveAttachment(inputStream, att, callback)
        } finally {
            try {
                inputStream.closeSuspend()
            } catch (e: IOException) {
                Logger2.d(TAG, "IOException while cleaning up attachment: ${e.message}")
            }
        }
        return statusCode
    }

    /**
     * Status 1 with progress 0 is reported before any network work. The result is 32 for no
     * response or an IOException, 36 for a slow-network cancel and 34 for any other cancel.
     * Otherwise it is the status from finishLoadAttachment.
     */
    override suspend fun load(att: Attachment2): Int {
        doStatusCallback(callback, att.messageKey, att.id, 1, 0)

        var os: FileOutputStream? = null
        var m: PathFileSystem? = null
        var parser: MimeMessageParser? = null

        return try {
            try {
                val response = performServerRequest(att) ?: return 32
                // The !! throws a NullPointerException when the response has no content stream,
                // and neither catch below handles that.
                val inputStream = response.getContentStream()!!

                if (response.statusCode != 200 || response.isBodyOk) {
                    return 38
                }
                // Get the output file
                m = FileSystems.createTempFile("eas_", "tmp", FileSystemUtils.tempDirectory())
                os = FileOutputStream(m)
                // The callback in to the attachment service.
                val attachmentCallback = EasAttachmentLoader.AttachmentCallback(callback, att)
                // The parser to perform the mime decoding.
                parser = ItemMimeMessageParser(inputStream, os, att, attachmentCallback, m)
                parser.parse()

                // Process the input stream
                val statusCode: Int = finishLoadAttachment(
                    att,
                    parser.getResolvedFile(),
                    attachmentCallback.callback
                )
                statusCode
            } catch (e: IOException) {
                Logger2.d(TAG, "EasLargeAttachmentLoader load io exception $e")
                32
            } catch (e: AttachmentCancelException) {
                Logger2.d(TAG, "EasLargeAttachmentLoader load client cancel $e")
                if (e.exceptionType == AttachmentCancelException.NETWORK_SLOW_CANCEL) 36 else 34
            }
        } finally {
            // Close the streams and files.
            try {
                // A failure to close os is ignored so that deletion, parser close and cleanup
                // still run.
                os?.closeSuspend()
            } catch (e: IOException) {
                // Closing failures are ignored
            }
            // On the early returns of 32 and 38, m and parser are still null, so these calls are
            // skipped and only cleanup runs.
            m?.delete(false)
            parser?.closeOutputFile()
            cleanup()
        }
    }

    companion object
}
