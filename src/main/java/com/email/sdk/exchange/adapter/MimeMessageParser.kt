/*
 * Copies an attachment's MIME data from the parser's stream into mMimeOutputStream, sends an event
 * to the service callback, then reparses the MIME message stored in file and writes one chosen
 * attachment body to a temp file. The three steps must run in the order parseAndNotify calls them.
 * resolveAttachmentIndex turns the attachment's stored location into a part index. That index is
 * lowered for sibling rows that carry a content id. parseAttachment uses the index to pick a part,
 * and the result is left in outputFile for getResolvedFile.
 */
package com.email.sdk.exchange.adapter

import com.email.sdk.customUtil.io.FileInputStream
import com.email.sdk.customUtil.io.FileOutputStream
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.io.FileSystems
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.exchange.service.EasAttachmentLoader
import com.email.sdk.mail.Body
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.Part
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mail.internet.MimeUtility
import com.email.sdk.provider.EmailContent
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.IOUtils
import com.email.sdk.utils.Logger2
import com.squareup.sqldelight.db.SqlCursor

abstract class MimeMessageParser(
    stream: InputStream?,
    protected val mMimeOutputStream: OutputStream,
    protected val attachment: EmailContent.Attachment2,
    protected val callback: EasAttachmentLoader.AttachmentCallback,
    protected val file: PathFileSystem
) : Parser(stream) {
    /**
     * Set only when a matching part with a readable body is found; otherwise it keeps its earlier
     * value, null at first.
     */
    protected var outputFile: PathFileSystem? = null
    protected var partIndex = 0

    /**
     * The event is sent after the data is copied and before the index is resolved, so any error
     * from resolving or parsing comes after the callback has fired.
     */
    protected suspend fun parseAndNotify() {
        fetchAttachmentData()
        callback.getServiceCallback()?.onMailEvent(attachment.messageKey, attachment.id, 2, Long.MAX_VALUE, "")
        parseSelectedAttachment()
    }

    /**
     * Only marks the file for deletion when the process exits; nothing is removed now, and the
     * result is always true.
     */
    fun closeOutputFile(): Boolean {
        outputFile?.deleteOnExit()
        return true
    }

    /**
     * Returns null when no body was extracted.
     */
    fun getResolvedFile(): PathFileSystem? = outputFile?.let { FileSystemUtils.resolve(it.path) }

    private suspend fun parseAttachment(attachmentIndex: Int) {
        var mimeInputStream: InputStream? = null
        var fileInputStream: FileInputStream? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            var body: Body? = null
            val viewables = ArrayList<Part>()
            val attachments = ArrayList<Part>()
            fileInputStream = FileInputStream(file)
            MimeMessage.parse(fileInputStream, true).also {
                MimeUtility.collectParts(it, viewables, attachments)
            }
            // Indexes inside the attachment list pick a part directly. Larger indexes continue
            // over image viewables with a non-null description: with 3 attachments and index 4,
            // the first such image counts as 3 and the second as 4, and that one is chosen.
            if (attachments.size > attachmentIndex) {
                body = attachments.get(attachmentIndex).getBody()
            } else {
                // Inline images among the viewable parts continue the attachment numbering
                var count = attachments.size
                for (viewablePart in viewables) {
                    val disposition = viewablePart.getDescription()
                    @Suppress("SENSELESS_COMPARISON")
                    if (disposition != null) {
                        val type = viewablePart.getMimeType()!!
                        if (type.startsWith("image")) {
                            if (count == attachmentIndex) {
                                body = viewablePart.getBody()
                                break
                            }
                            count++
                        }
                    }
                }
            }
            // With no match, body stays null, so no temp file is created and outputFile is
            // unchanged.
            mimeInputStream = body?.getInputStream()
            if (mimeInputStream != null) {
                outputFile = FileSystems.createTempFile("eas_", "tmp", FileSystemUtils.tempDirectory())
                outputFile?.let { fileOutputStream = FileOutputStream(it) }
                IOUtils.copy(mimeInputStream, fileOutputStream)
            }
        } catch (me: MessagingException) {
            Logger2.d("kmm_log", "Error in parsing eml file exception $me")
            closeOutputFile()
        } finally {
            fileInputStream?.closeSuspend()
            mimeInputStream?.closeSuspend()
            fileOutputStream?.closeSuspend()
        }
    }

    /**
     * Example: location "m:5" with two rows for the same messageKey that have a content id and
     * index below 5 gives 3. This attachment's own row has index 5, so it is not counted. An index
     * of 0 returns early without a query.
     */
    private fun resolveAttachmentIndex(): Int {
        var attachmentIndex: Int
        var attachmentCursor: SqlCursor? = null
        if (this.attachment == null) {
            throw IOException("Attachment is null, throw up...")
        }
        val fileName = attachment.location ?: ""
        if (StringUtils.isEmpty(fileName)) {
            throw IOException("Attachment location null, throw up...")
        } else if (!fileName.contains(":") && !fileName.contains("%3a")) {
            throw IOException("Attachment location not standard, throw up...")
        } else {
            val tmpId = parseIndex(fileName)
            if (tmpId == 0) {
                return tmpId
            }
            attachmentIndex = tmpId
            try {
                attachmentCursor = EmailContent.getProvider().query(EmailContent.Attachment2.CONTENT_URI,
                    arrayOf("location", "contentId"),
                    "messageKey == " + attachment.messageKey, null, null)
                if (attachmentCursor != null) {
                    // Attachments with a content id placed before this one shift its index down
                    while (CursorUtils.moveToNext(attachmentCursor)) {
                        val contentId = attachmentCursor.getString(1)
                        val location: String = attachmentCursor.getString(0) ?: ""
                        val index = parseIndex(location)
                        if (!StringUtils.isEmpty(contentId) && index < tmpId) {
                            attachmentIndex--
                            if (attachmentIndex < 0) {
                                throw IOException("Attachment real index is smaller than 0, throw up...")
                            }
                        }
                    }
                }
            } finally {
                attachmentCursor?.close()
            }
            return attachmentIndex
        }
    }

    /**
     * Parses the text after the first ":" into an Int, or after the first "%3a" if there is no
     * colon: "m:12" gives 12 and "m%3a7" gives 7. A tail that is not numeric makes toInt throw.
     */
    private fun parseIndex(location: String): Int {
        val position: Int
        val offset: Int
        if (location.contains(":")) {
            position = location.indexOf(":")
            offset = 1
        } else {
            position = location.indexOf("%3a")
            offset = 3
        }
        return location.substring(position + offset).toInt()
    }

    private suspend fun parseSelectedAttachment() {
        parseAttachment(resolveAttachmentIndex())
    }

    private suspend fun fetchAttachmentData() {
        // getStream() must be non-null here, or the !! throws before anything is copied.
        ItemOperationsParser.readChunked(getStream()!!, this.mMimeOutputStream,
            attachment.size, this.callback, attachment.id)
    }

    companion object
}
