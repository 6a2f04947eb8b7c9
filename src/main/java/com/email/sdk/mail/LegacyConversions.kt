/*
 * Converts between stored messages and attachments and MIME message objects. Incoming parts go
 * through addOneAttachment or addOneViewable. Each builds an Attachment2 record and reuses a
 * stored row with the same file name, MIME type, content id and content URI, or else saves a new
 * row. It then hands off to saveAttachmentBody or saveViewableBody, which copy the body into the
 * account's attachment directory and update that row. makeMessage goes the other way, rebuilding a
 * multipart/mixed MimeMessage from a stored message, its bodies and its attachments;
 * updateLocalMessage copies headers and flags from a parsed Message onto an EmailMessage.
 */
package com.email.sdk.mail

import com.android.emailcommon.mail.MessagingException
import com.email.sdk.customUtil.io.FileOutputStream
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.attachment.DownloadDataPool
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mail.internet.LocalAttachmentBody
import com.email.sdk.mail.internet.MimeBodyPart
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mail.internet.MimeMultipart
import com.email.sdk.mail.internet.MimeUtility
import com.email.sdk.mail.internet.TextBody
import com.email.sdk.mime4j.ByteArrayInputStream2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.provider.EmailContent.LocalBody
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.EmailProvider
import com.email.sdk.service.attachment.AttachmentDownloader
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.IOUtils
import com.email.sdk.utils.Logger2
import com.soywiz.klock.DateTime
import org.apache.james.mime4j.codec.EncoderUtil
import stringformat.StringFormatter

import java.util.ArrayList
import java.util.HashMap

object LegacyConversions {
    private const val TAG = "LegacyConversions"
    /**
     * Filled lazily on the first getFolderType call and never cleared; keys are lower-cased folder
     * names, and only getFolderType's lock guards access.
     */
    private val folderTypes = HashMap<String, Int>()

    /**
     * Each name here maps to type 5, alongside the plain "Sent"; both the names and the lookup are
     * lower-cased, so matching ignores case.
     */
    private val sentFolderNames = arrayOf(
        "Sent Messages",
        "Sent Message",
        "Sent Items",
        "[Gmail]/Sent Mail",
        "已发送",
        "已发邮件",
        "已发送邮件",
        "[Gmail]/已发邮件"
    )

    /**
     * These names map to type 3, like "Drafts"; note that "Draft" is a separate key from "drafts".
     */
    private val draftFolderNames =
        arrayOf("Draft", "[Gmail]/Drafts", "草稿", "草稿箱", "[Gmail]/草稿")

    /**
     * These names map to type 6, the same code as "Trash".
     */
    private val deletedFolderNames = arrayOf(
        "Deleted Messages",
        "Deleted Message",
        "[Gmail]/Bin",
        "已删除",
        "已删除邮件",
        "[Gmail]/已删除邮件"
    )

    /**
     * These names map to type 7; "Junk" also appears among the fixed entries and gets the same
     * code both times.
     */
    private val junkFolderNames = arrayOf(
        "垃圾邮件",
        "垃圾箱",
        "[Gmail]/垃圾邮件",
        "Bulk Mail",
        "Junk Mail",
        "Junk E-Mail",
        "Junk",
        "Spam"
    )

    /**
     * Appends one text part to the multipart; a null text adds nothing, so a message with a
     * missing body gets no empty part. Every call in this object passes a null quotedPart, so the
     * quoted-part header is never written from here.
     */
    private fun addTextPart(
        multipart: MimeMultipart,
        contentType: String,
        quotedPart: String?,
        text: String?,
    ) {
        if (text == null) return
        val body = TextBody(text)
        val part = MimeBodyPart(body, contentType)
        if (quotedPart != null) part.addHeader(
            "X-Android-Body-Quoted-Part",
            quotedPart
        )
        multipart.addBodyPart(part)
    }

    /**
     * Turns one parsed attachment part into a row tied to the message, then copies its body. index
     * becomes the stored location when the part has no store-data header; for example, the third
     * part with no header gets location "2". isPop is passed on as savePermanently.
     */
    suspend fun addOneAttachment(
        folder: EmailMessage,
        attachment: Part,
        index: Int,
        isPop: Boolean,
    ) {
        val localAttachment = Attachment2()

        var attachmentSize: Long = 0
        // The declared size comes from the "size" parameter of the unfolded description; without
        // one it stays 0, and a non-numeric value makes toLong throw.
        val s =
            MimeUtility.unfold(attachment.getDescription())
        if (s != null) {
            val sizeParam = MimeUtility.getHeaderParameter(s, "size")
            if (sizeParam != null) {
                attachmentSize = sizeParam.toLong()
            }
        }
        var contentUri: String? = null
        val headers =
            attachment.getHeaders("X-Android-Attachment-StoreData")
        if (headers != null) {
            // Only the first store-data header value is used.
            contentUri = headers[0]
        }

        if (contentUri == null) {
            contentUri =
                index.toString()
        }

        // Despite the variable name, this holds the attachment's file name, which is stored as
        // fileName below.
        val contentType = AttachmentUtilities.getAttachmentFileName(attachment)

        // A part with no MIME type throws here because of the non-null assertion.
        val mimeType = AttachmentUtilities.resolveMimeType(contentType, attachment.getMimeType()!!)
        localAttachment.apply {
            this.mimeType = mimeType
            this.fileName = contentType
            this.size = attachmentSize
            this.contentId = null
            // contentId and contentUri start out null, so the match below treats them as equal to
            // stored nulls or empty strings. A stored row whose contentUri was filled in by an
            // earlier body save does not match a fresh part.
            this.contentUri = null
            this.messageKey = folder.id
            this.location = contentUri
        }
        val encHeaders =
            attachment.getHeaders("Content-Transfer-Encoding")
        if (encHeaders != null && encHeaders.isNotEmpty()) {
            localAttachment.encoding = encHeaders[0]
        } else {
            // Parts without a Content-Transfer-Encoding header are recorded with the encoding "B".
            localAttachment.encoding = "B"
        }

        localAttachment.accountKey = folder.accountKey
        Logger2.log(TAG, "Add attachment $localAttachment")

        // Scans the message's stored attachments; a match on all four fields reuses that row's id,
        // so the body save below updates the existing row instead of adding a duplicate.
        var found = false
        val cursor = EmailContent.getProvider().query(
            Uri2.withAppendedId(Attachment2.MESSAGE_ID_URI, folder.id),
            Attachment2.CONTENT_PROJECTION, null, null, null
        )
        if (cursor != null) {
            try {
                while (CursorUtils.moveToNext(cursor)) {
                    val storedAttachment = Attachment2()
                    storedAttachment.restore(cursor)
                    if (!isDifferent(storedAttachment.fileName, localAttachment.fileName)
                        && !isDifferent(storedAttachment.mimeType, localAttachment.mimeType)
                        && !isDifferent(storedAttachment.contentId, localAttachment.contentId)
                        && !isDifferent(storedAttachment.contentUri, localAttachment.contentUri)
                    ) {
                        localAttachment.id = storedAttachment.id
                        found = true
                        Logger2.log(
                            TAG, "Skipped, found db attachment $storedAttachment"
                        )
                        break
                    }
                }
            } finally {
                // The cursor is closed in finally, so a failing restore does not leak it.
                cursor.close()
            }
        }
        // Only unmatched attachments get a new row; saveAttachmentBody then keys its file path and
        // update on localAttachment.id.
        if (!found) {
            localAttachment.save()
        }
        // The body is copied whether or not a row was matched, so syncing the same part again
        // rewrites its file.
        saveAttachmentBody(
            attachment, localAttachment, folder.accountKey, isPop
        )
        // The attachments list is created on demand; updateAttachments and updatePopAttachments
        // reset it to null before each pass.
        if (folder.attachments == null) folder.attachments = ArrayList<Attachment2>()
        folder.attachments!!.add(localAttachment)
    }

    /**
     * Like addOneAttachment, but for viewable parts. It skips parts with no content type and parts
     * whose id contains "text" (case-sensitive; an id "text-1" is skipped). It stores the content
     * type as contentId and copies the body only when index, the show type, is 1.
     */
    suspend fun addOneViewable(
        folder: EmailMessage,
        viewable: Part,
        index: Int,
        textContent: LocalBody?,
    ) {
        if (viewable.getContentType() == null) {
            return
        }

        // A part with a null id throws here.
        val attachmentName = viewable.getId()!!
        //忽略内容文本
        if (attachmentName.contains("text")) {
            return
        }

        var attachmentSize = 0L
        // Unlike addOneAttachment, the description is not unfolded before the size parameter is
        // read.
        val s: String? = viewable.getDescription()
        if (s != null) {
            val sizeParam = MimeUtility.getHeaderParameter(s, "size")
            if (sizeParam != null) {
                attachmentSize = sizeParam.toLong()
            }
        }

        val localAttachment = Attachment2()
        val headers =
            viewable.getHeaders("X-Android-Attachment-StoreData")
        // Without a store-data header the location stays null; there is no index fallback here.
        val contentUri = headers?.get(0)

        val contentType = AttachmentUtilities.getAttachmentFileName(viewable)
        val mimeType = AttachmentUtilities.resolveMimeType(contentType, viewable.getMimeType()!!)
        localAttachment.apply {
            this.mimeType = mimeType
            this.fileName = contentType
            this.size = attachmentSize
            // The downloaded size is set to the declared size before any body is copied.
            this.uiDownloadedSize = attachmentSize
            // saveViewableBody looks for cid references in the HTML that equal this same
            // content-type value.
            this.contentId = viewable.getContentType()
            this.contentUri = null
            this.messageKey = folder.id
            this.location = contentUri
        }

        val encoding = viewable.getHeaders("Content-Transfer-Encoding")
        if (encoding?.isNotEmpty() == true) {
            localAttachment.encoding = encoding[0]
        } else {
            localAttachment.encoding = "B"
        }

        localAttachment.accountKey = folder.accountKey

        // The UI state, destination and flags start at 0 for every viewable.
        localAttachment.uiState = 0
        localAttachment.uiDestination = 0
        localAttachment.flags = 0

        var found = false
        val cursor = EmailContent.getProvider().query(
            Uri2.withAppendedId(Attachment2.MESSAGE_ID_URI, folder.id),
            Attachment2.CONTENT_PROJECTION, null, null, null
        )

        if (cursor != null) {
            try {
                while (CursorUtils.moveToNext(cursor)) {
                    val storedAttachment = Attachment2()
                    storedAttachment.restore(cursor)
                    if (!isDifferent(storedAttachment.fileName, localAttachment.fileName)
                        && !isDifferent(storedAttachment.mimeType, localAttachment.mimeType)
                        && !isDifferent(storedAttachment.contentId, localAttachment.contentId)
                        && !isDifferent(
                            storedAttachment.contentUri,
                            localAttachment.contentUri
                        )
                    ) {
                        localAttachment.id = storedAttachment.id
                        found = true
                        break
                    }
                }
            } finally {
                cursor.close()
            }
        }
        // The same four-field match as in addOneAttachment decides between reusing a row and
        // saving a new one.
        if (found == false) localAttachment.save()
        // The body is only written out for show type 1
        if (index == 1) {
            saveViewableBody(
                viewable,
                localAttachment,
                folder.accountKey,
                textContent
            )
        }

        if (folder.attachments == null) {
            folder.attachments = ArrayList()
        }
        folder.attachments!!.add(localAttachment)
    }

    /**
     * Maps a folder name to a type code, ignoring case. For example, "[Gmail]/Sent Mail" becomes
     * "[gmail]/sent mail" and maps to 5, "Archive" maps to 1, and null or empty maps to 1. The
     * lock keeps two first callers from filling the map at the same time.
     */
    @Synchronized
    fun getFolderType(name: String?): Int {
        var lookupName = name
        // The map is filled only while it is empty, which happens just once because nothing
        // removes entries.
        if (folderTypes.size == 0) {
            // Folder type codes by lower-cased folder name; other names get 1
            folderTypes["Inbox".lowercase()] = 0
            folderTypes["Outbox".lowercase()] = 4
            folderTypes["Drafts".lowercase()] = 3
            folderTypes["Trash".lowercase()] = 6
            folderTypes["Sent".lowercase()] = 5
            folderTypes["Junk".lowercase()] = 7

            for (folderName in sentFolderNames) {
                folderTypes[folderName.lowercase()] = 5
            }

            for (folderName in draftFolderNames) {
                folderTypes[folderName.lowercase()] = 3
            }

            for (folderName in deletedFolderNames) {
                folderTypes[folderName.lowercase()] = 6
            }

            for (folderName in junkFolderNames) {
                folderTypes[folderName.lowercase()] = 7
            }
        }

        var type: Int? = null
        if (lookupName != null && lookupName.isNotEmpty()) {
            lookupName = lookupName.lowercase()
            type = folderTypes[lookupName]
        }
        return type ?: 1
    }

    /**
     * Rebuilds an outgoing MIME message from a stored message. Addresses, date, subject, flags and
     * stored headers come first. Then come an HTML part, a plain-text part, and one base64 part
     * per stored attachment, each read through LocalAttachmentBody.
     */
    suspend fun makeMessage(localFolder: EmailMessage): MimeMessage {
        val message = MimeMessage()
        message.setMessageId(localFolder.messageId.orEmpty())
        val from = Address.parse(localFolder.fromList)
        if (from.isNotEmpty()) message.setFrom(from[0])
        // timeStamp is kept in milliseconds, the unit updateLocalMessage writes and fromUnix
        // reads.
        message.date = DateTime.fromUnix(localFolder.timeStamp)
        message.subject = localFolder.subject
        // DELETED is set only when flagLoaded equals 3.
        message.setFlag(Flag.DELETED, localFolder.flagLoaded == 3)
        message.setFlag(Flag.SEEN, localFolder.flagSeen)
        message.setFlag(Flag.FLAGGED, localFolder.flagFavorite)
        val to = Address.parse(localFolder.toList)
        message.setRecipients(Message.RecipientType.TO, to)
        val cc = Address.parse(localFolder.ccList)
        message.setRecipients(Message.RecipientType.CC, cc)
        val bcc = Address.parse(localFolder.bccList)
        message.setRecipients(Message.RecipientType.BCC, bcc)
        val replyTo = Address.parse(localFolder.replyToList)
        message.setReplyTo(replyTo)
        message.setHeader(localFolder.header)
        message.setHeader("Content-Type", "multipart/mixed")
        val multipart = MimeMultipart()
        multipart.setSubType("mixed")
        message.setBody(multipart)

        // Each body is read in its own try, so a RuntimeException while reading the HTML is only
        // logged and the plain-text part is still attempted; the stored body is restored once per
        // part.
        try {
            val htmlContent = LocalBody.restoreWithMessageId(localFolder.id)?.htmlContent
            addTextPart(multipart, "text/html", null, htmlContent)
        } catch (e: RuntimeException) {
            Logger2.log(TAG, "Exception while reading html body $e")
        }

        try {
            val textContent = LocalBody.restoreWithMessageId(localFolder.id)?.textContent
            addTextPart(multipart, "text/plain", null, textContent)
        } catch (e: RuntimeException) {
            Logger2.log(TAG, "Exception while reading text body $e")
        }

        val cursor = Attachment2.restoreForMessage(localFolder.id, true, true)
        for (attachment in cursor) {
            // Null entries from the restore are skipped.
            if (attachment == null) continue
            val part = MimeBodyPart()
            // The name is written as an encoded word; the last argument counts characters already
            // used on the line, and 7 matches the length of ` name="`. A null fileName throws.
            val contentType =
                StringFormatter.format(
                    "%s;\r\n name=\"%s\"",
                    attachment.mimeType,
                    EncoderUtil.encodeEncodedWord(attachment.fileName!!, EncoderUtil.Usage.WORD_ENTITY, 7)
                )
            part.setHeader("Content-Type", contentType)
            part.setHeader("Content-Transfer-Encoding", "base64")
            // When bit 1 of flags is clear, a disposition is written: "inline" if there is a
            // content id, otherwise "attachment". For example, "a.pdf" with size 1200 and no
            // content id gives attachment; filename="a.pdf"; size=1200, where 11 matches the
            // length of ` filename="`.
            if ((attachment.flags and 1) == 0) {
                val disposition =
                    (if (attachment.contentId != null) "inline" else "attachment") + ";\r\n filename=\"%s\";\r\n size=%d"
                part.setHeader(
                    "Content-Disposition",
                    StringFormatter.format(
                        disposition,
                        EncoderUtil.encodeEncodedWord(
                            attachment.fileName!!, EncoderUtil.Usage.WORD_ENTITY, 11
                        ),
                        attachment.size
                    )
                )
            }

            if (attachment.contentId != null) {
                part.setHeader("Content-ID", attachment.contentId!!)
            }
            part.setBody(LocalAttachmentBody(attachment))
            multipart.addBodyPart(part)
        }
        return message
    }

    /**
     * Copies a part's body into the account's attachment file and updates the row's size, state
     * and content URI. It then reports the outcome to AttachmentDownloader. With no body, a
     * declared size of 0 and savePermanently, an empty stream produces a zero-byte file; in every
     * other no-body case it returns without touching the row.
     */
    suspend fun saveAttachmentBody(
        viewable: Part,
        localAttachment: Attachment2,
        accountId: Long,
        savePermanently: Boolean,
    ) {
        val inputStream: InputStream?
        val body = viewable.getBody()
        if (body != null) {
            inputStream = viewable.getBody()!!.getInputStream()
        } else if (localAttachment.size == 0L && savePermanently) {
            inputStream = ByteArrayInputStream2(ByteArray(0))
        } else {
            inputStream = null
        }
        // If the attachment has no body, there's nothing to copy
        if (inputStream == null) return
        val attachmentId = localAttachment.id
        val saveIn = AttachmentUtilities.getAttachmentRootDir(accountId)
        if (!saveIn.exists()) saveIn.createDirectories()

        val contentUri = AttachmentUtilities.buildAttachmentUri(accountId, attachmentId).toString()
        // The file path is keyed by the attachment id, so the row must already be matched or saved
        // before this call.
        val file = AttachmentUtilities.getAttachmentDir(accountId, attachmentId)
        val outs = FileOutputStream(file)
        var totalLength: Long = 0
        val uiDestination = 0
        // A failed copy is only logged; totalLength then stays 0 and the row is still updated
        // below.
        try {
            try {
                val size = IOUtils.copy(inputStream, outs)
                totalLength = size.toLong()
            } finally {
                try {
                    inputStream.closeSuspend()
                } finally {
                    outs.closeSuspend()
                }
            }
        } catch (ioe: Exception) {
            Logger2.e(TAG, "saveAttachmentBody： $ioe")
        }
        // A short copy counts only for permanent saves. For example, declared 5000 with 3000 bytes
        // copied under POP keeps size 5000, sets uiState 1 and ends the download with code 38.
        // Without POP, the same numbers store size 3000 and uiState 3.
        val deleteFlag: Boolean = if(localAttachment.size > totalLength && savePermanently == true) {
            true
        } else {
            false
        }

        //更新数据
        val cv = ContentValues2()
        if(deleteFlag == false) {
            cv.put("size", totalLength)
            cv.put("uiState", 3)
            cv.put("isDeleted", 0)
        } else {
            cv.put("size", localAttachment.size)
            cv.put("uiState", 1)
        }

        //更新size、contentUri
        localAttachment.size = totalLength
        localAttachment.contentUri = contentUri
        cv.put("uiDownloadedSize", totalLength)
        cv.put("uiDestination", uiDestination)
        cv.put("contentUri", contentUri)

        //通知数据库
        val uri = Uri2.withAppendedId(Attachment2.CONTENT_URI, attachmentId)
        EmailContent.getProvider().update(uri, cv, null, null)

        //通知界面
        val downloader = AttachmentDownloader(DownloadDataPool.instance)
        if(deleteFlag == true) {
            downloader.endDownload(localAttachment.id, 38, "")
        } else {
            downloader.endDownload(localAttachment.id, 0, "")
            // Only a complete permanent save is also copied out to external storage.
            if (savePermanently == true) {
                AttachmentUtils.saveAttachmentToExternal(localAttachment)
            }
        }
    }

    /**
     * Copies a viewable's body to its attachment file and records size and content URI. When the
     * caller's HTML body is non-empty, it also rewrites cid references there to the saved file
     * path. Unlike saveAttachmentBody, messaging and IO errors are printed and rethrown.
     */
    suspend fun saveViewableBody(
        viewable: Part,
        localAttachment: Attachment2,
        accountId: Long,
        textContent: LocalBody?,
    ) {
        try {
            if (viewable.getBody() == null) {
                return
            }

            val attachmentId = localAttachment.id

            // Write the attachment to a file in internal storage
            val inputStream = viewable.getBody()?.getInputStream()
            val saveIn: PathFileSystem = AttachmentUtilities.getAttachmentRootDir(accountId)
            if (!saveIn.exists()) saveIn.createDirectories()

            val file: PathFileSystem = AttachmentUtilities.getAttachmentDir(accountId, attachmentId)
            val outs = FileOutputStream(file)
            // The nested finally closes the output stream even if closing the input stream throws.
            val size = try {
                IOUtils.copy(inputStream, outs)
            } finally {
                try {
                    inputStream?.closeSuspend()
                } finally {
                    outs.closeSuspend()
                }
            }
            val totalLength = size.toLong()

            val contentUri =
                AttachmentUtilities.buildAttachmentUri(accountId, attachmentId).toString()

            // Store the data back into the Attachment record
            localAttachment.size = totalLength
            localAttachment.contentUri = contentUri
            val cv = ContentValues2()
            cv.put("size", totalLength)
            cv.put("contentUri", contentUri)

            // uiState is 0 only for an empty content URI with zero bytes; anything else is marked
            // 3.
            if ("" == contentUri && totalLength == 0L) {
                cv.put("uiState", 0)
            } else {
                cv.put("uiState", 3)
            }

            val uri = Uri2.withAppendedId(Attachment2.CONTENT_URI, attachmentId)
            EmailContent.getProvider().update(uri, cv, null, null)

            // Point the body's cid references at the saved file
            val cid: String =
                AttachmentUtils.resolveInternalFilePath(Uri2.parse(contentUri))!!

            if (textContent != null) {
                val eml = textContent.htmlContent
                if (eml != null && eml.isNotEmpty()) {
                    // Matches whitespace, then src="cid: (case-insensitive) followed by the
                    // escaped content id (case-sensitive) and a closing quote. For example,
                    // src="cid:img1@x" becomes src="<path>" data-cid="img1@x".
                    val pattern = "\\s+(?i)src=\"cid(?-i):" + Regex.escape(viewable.getContentType().toString()) + "\""
                    val quotedContentId = localAttachment.contentId
                        ?.replace("\\", "\\\\")?.replace("$", "\\$")
                    val replacement = " src=\"$cid\" data-cid=\"$quotedContentId\""
                    // Only the caller's LocalBody object is changed; this method does not store
                    // it.
                    textContent.htmlContent = eml.replace(Regex(pattern), replacement)

                    var uri = ContentValues2()
                    uri.put("contentUri", cid)
                    // The row's contentUri is overwritten with the resolved file path, replacing
                    // the URI written above, but only when there was HTML to rewrite.
                    localAttachment.update(uri)
                }
            }
        } catch (e: MessagingException) {
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Treats null and empty as equal: (null, "") gives false, ("a", null) gives true, and two
     * nulls give false.
     */
    fun isDifferent(first: String?, second: String?): Boolean {
        if (first == null && second == null) return false
        val one = if (first == null) "" else first
        val two = if (second == null) "" else second
        return one != two
    }

    /**
     * Rebuilds the attachment list from the parts in order; each position becomes the fallback
     * location, and bodies are not saved permanently.
     */
    suspend fun updateAttachments(localFolder: EmailMessage, attachments: ArrayList<Part>) {
        localFolder.attachments = null
        for (i in 0 until attachments.size) {
            addOneAttachment(localFolder, attachments[i], i, false)
        }
    }

    /**
     * Copies sender, recipients, dates, preview and flags from a parsed message onto a local one,
     * and always returns true. Flags, subject, message id and keys are written only when id is -1.
     * A message that already has an id keeps those stored values.
     */
    fun updateLocalMessage(
        localMessage: EmailMessage,
        message: Message,
        mailboxKey: Long,
        accountKey: Long,
    ): Boolean {
        val from = message.from
        val to = message.getRecipients(Message.RecipientType.TO)
        val cc = message.getRecipients(Message.RecipientType.CC)
        val bcc = message.getRecipients(Message.RecipientType.BCC)
        val replyTo = message.replyTo
        val contentPreview = message.getPreview()
        val sentOn = message.getSentDate()
        val receivedOn = message.date
        if (from != null && from.isNotEmpty()) {
            localMessage.displayName = from[0].personal
        }

        // The received date takes precedence; the sent date is used only when there is no received
        // date.
        if (receivedOn != null) {
            Logger2.d(TAG, "No sentDate, falling back to internalDate")
            localMessage.timeStamp = receivedOn.unixMillisLong
        } else if (sentOn != null) localMessage.timeStamp = sentOn.unixMillisLong

        if (contentPreview != null) localMessage.snippet = contentPreview

        if (localMessage.id == -1L) {
            localMessage.flagSeen = message.hasFlag(Flag.SEEN)
            if (localMessage.flagSeen == true) {
                localMessage.flagRead = true
            }

            // Generate flags
            if (message.hasFlag(Flag.ANSWERED)) localMessage.flags =
                localMessage.flags or 0x40000
            localMessage.flagFavorite = message.hasFlag(Flag.FLAGGED)

            localMessage.subject = message.subject
            // The cast throws ClassCastException for any Message that is not a MimeMessage.
            val icsUid = (message as MimeMessage).messageId
            if (icsUid != null) localMessage.messageId = icsUid

            localMessage.accountKey = accountKey
            localMessage.mailboxKey = mailboxKey
        }

        // flagLoaded is left alone once it is complete; otherwise it becomes 0 without a display
        // name and 5 with one.
        if (localMessage.flagLoaded != EmailMessage.FLAG_LOADED_COMPLETE) {
            localMessage.flagLoaded = if ("" == localMessage.displayName || localMessage.displayName == null) {
                0
            } else {
                5
            }

        }

        if (receivedOn != null) localMessage.sentDate = receivedOn.unixMillisLong

        // Address lists are replaced only when the parsed message has entries, so an empty list
        // never clears stored addresses.
        if (from != null && from.isNotEmpty()) {
            localMessage.fromList = (Address.format(from))
            localMessage.fromAddress = (from[0].address)
        }
        localMessage.preview = message.folder
        if (to != null && to.isNotEmpty()) localMessage.toList = (Address.format(to))
        if (cc != null && cc.isNotEmpty()) localMessage.ccList = (Address.format(cc))
        if (bcc != null && bcc.isNotEmpty()) localMessage.bccList = (Address.format(bcc))
        if (replyTo != null && replyTo.isNotEmpty()) localMessage.replyToList =(
                    Address.format(
                        replyTo
                    ))
        // sync6 is set to -1 for seen messages and is never reset here.
        if (message.seen) {
            localMessage.sync6 = -1
        }

        return true
    }

    /**
     * POP variant of updateAttachments; its permanent saves allow zero-byte files and keep the
     * declared size after a short copy.
     */
    suspend fun updatePopAttachments(localFolder: EmailMessage, attachments: ArrayList<Part>) {
        localFolder.attachments = null
        for (i in 0 until attachments.size) {
            addOneAttachment(localFolder, attachments[i], i, true)
        }
    }

    /**
     * Adds each viewable with showType as the index, so bodies are saved only when showType is 1.
     * A null message is logged and returned before its list is cleared.
     */
    suspend fun updateViewables(
        localFolder: EmailMessage?,
        viewables: ArrayList<Part>,
        showType: Int,
        textContent: LocalBody?,
    ) {
        if (localFolder == null) {
            Logger2.d(LegacyConversions.TAG, "local message or viewables shouldn't be null")
            return
        }
        localFolder.attachments = null
        for (viewable in viewables) addOneViewable(
            localFolder, viewable, showType, textContent
        )
    }
}
