/*
 * Parses a streamed ItemOperations fetch response for one message and writes the fetched body,
 * sender, subject and attachments to the email provider. The companion invoke builds the parser
 * and runs Parser.prepare on it, and the caller then calls parse. Parsing descends parse →
 * parseResponse → parseFetch → parseProperties, which fills the shared message and attachments
 * fields through parseBody and parseAttachments. At the end of each 1291 element, finishMessage
 * reads the stored row and decides from status and flagLoaded whether to update the row, insert or
 * update the body, or only save attachments.
 */
package com.email.sdk.exchange.adapter

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.exchange.service.EasAttachmentLoader
import com.email.sdk.mail.Address
import com.email.sdk.mail.attachment.AttachmentCancelChecker
import com.email.sdk.mail.attachment.AttachmentCancelException
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mime4j.EOLConvertingInputStream as CanonicalLineStream
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.ProviderUnavailableException
import com.email.sdk.utils.AccountUtils2
import com.email.sdk.utils.BodyPreview
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.JobSchedulerUtils
import com.squareup.sqldelight.db.SqlCursor

class ItemOperationsParser
private constructor(inputStream: InputStream, serverId: String, private val mailbox: Mailbox, private val account: Account2) : Parser(inputStream) {

    // Last status read from a 1293 tag, at top level or inside a fetch; finishMessage does nothing
    // unless it is 1.
    private var status: Int = 0
    // Set from tag 1101: 1 when the value, trimmed and lowercased, is "true" or "1", otherwise 0;
    // for example " TRUE " gives 1.
    private var flag: Int = 0
    private var totalCount: Int = 0
    // Filled in place by the parse methods; its serverId comes from the constructor and selects
    // the stored row in finishMessage.
    private val message: EmailContent.EmailMessage
    // Attachments of the most recent 1102 element; finishMessage links them to the stored message
    // id.
    private val attachments: ArrayList<EmailContent.Attachment2>
    // These four are fixed at construction and are the arguments parseProperties hands to
    // readChunked for a 1292 element.
    private val outputStream: OutputStream? = null
    private val chunkOffset: Long = 0
    private val totalSize: Long = -1
    private val progressCallback: EasAttachmentLoader.AttachmentCallback? = null

    init {
        this.message = EmailContent.EmailMessage()
        this.attachments = ArrayList()
        message.serverId = serverId
    }

    private suspend fun parseBody() {
        var data = ""
        var type = "1"
        // The defaults mean a body with no 1094 child is stored as text, and one with no 1099
        // child stores an empty string; a 1094 or 1099 tag whose getValue is null throws a
        // NullPointerException.
        while (nextTag(1098) != 3) {
            val i = currentTag()
            when (i) {
                1094 -> type = getValue()!!
                1099 -> data = getValue()!!
                1100 -> totalCount = getValueInt()
                1101 -> {
                    // The trim predicate drops spaces and all control characters at both ends
                    // before the comparison.
                    val trimLowerCase = getValue().orEmpty().trim { it <= ' ' }.lowercase()
                    flag = if (trimLowerCase == "true" || trimLowerCase == "1") 1 else 0
                }
                else -> skipTag()
            }
        }
        // type "2" is HTML, anything else is plain text
        if (type == "2") {
            message.html = data
        } else {
            message.text = data
        }
    }

    private fun finishMessage() {
        if (status != 1) {
            return
        }
        // The mailbox id is the second selection argument, so only a row in this parser's mailbox
        // can match.
        var query = mailbox.id
        var mailboxServerId: String? = null
        var preFlag = -1
        var flagAttachment = -1

        var cursor: SqlCursor? = null
        try {
            val provider = EmailProvider.getInstance()
            val uri = EmailContent.EmailMessage.CONTENT_URI
            val projection = arrayOf("_id", "flagLoaded", "flags", "meetingInfo", "messageType", "flagAttachment")
            val selection = syncSelection
            // Arguments follow the placeholder order in syncSelection: server id first, then
            // mailbox key.
            val selectionArgs = arrayOf(message.serverId.orEmpty(), query.toString())
            cursor = provider.query(uri, projection, selection, selectionArgs, null)
            // Only the first matching row is read; with no row, mailboxServerId stays null and
            // preFlag stays -1, so neither branch below runs.
            if (cursor != null && CursorUtils.moveToFirst(cursor)) {
                mailboxServerId = cursor.getString(0)
                preFlag = CursorUtils.getInt(cursor, 1)
                message.flags = CursorUtils.getInt(cursor, 2)
                message.meetingInfo = cursor.getString(3)
                message.messageType = CursorUtils.getInt(cursor, 4)
                flagAttachment = CursorUtils.getInt(cursor, 5)
            }
        } catch (e: ProviderUnavailableException) {
            // provider unavailable: keep whatever was read so far
        } finally {
            cursor?.close()
        }
        // mailboxServerId holds the row's "_id" column; this branch runs for a found row whose
        // flagLoaded is not 1.
        if (mailboxServerId != null && 1 != preFlag) {
            message.mailboxKey = query
            message.accountKey = account.id
            try {
                // If "_id" is not a number, the NumberFormatException skips the attachment update,
                // but the message and body writes below still run with the string id.
                message.id = mailboxServerId.toLong()

                val attachmentsIt = attachments.iterator()
                while (attachmentsIt.hasNext()) {
                    val attachment = attachmentsIt.next()
                    attachment.messageKey = message.id
                }

                AttachmentUtils.updateAttachmentsForMessage(message, attachments)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

            val snippetLine: String?
            val messageBodyParserImpl: BodyPreview.MessageBodyParserImpl
            val bodyContent = message.html
            // HTML is preferred for the preview when non-empty; text is used otherwise, and an
            // empty builder when both are missing or empty.
            if (bodyContent != null && bodyContent.length > 0) {
                val preview = StringBuilder(bodyContent)
                messageBodyParserImpl = BodyPreview.parseHtml(message.fromList, message.subject, preview)
                // The parser may edit the builder, and message.html takes its contents only when
                // AccountUtils2.isModified reports a change.
                if (AccountUtils2.isModified(preview)) {
                    message.html = preview.toString()
                }
            } else {
                val textContent = message.text
                if (textContent != null && textContent.length > 0) {
                    val preview = StringBuilder(textContent)
                    messageBodyParserImpl = BodyPreview.parseText(preview)
                } else {
                    val unknownPreview = StringBuilder("")
                    messageBodyParserImpl = BodyPreview.parseText(unknownPreview)
                }
            }
            snippetLine = messageBodyParserImpl.snippet
            val partBody = messageBodyParserImpl.shortBody
            val textShortBody = partBody.toString()
            val flagCalcBody = messageBodyParserImpl.flagCalcBody
            val quoteIndex = messageBodyParserImpl.quoteIndex

            val idArgs = arrayOf(mailboxServerId)
            // update message
            val contentValues = ContentValues2()
            contentValues.putString("snippet", snippetLine)
            contentValues.putBoolean("flagCalcBody", flagCalcBody)
            contentValues.putInt("flagLoaded", 1)
            contentValues.putBoolean("flagAttachment", message.flagAttachment)
            val bodyStr = message.html
            // Text is checked only when HTML is null or at most 700000 characters; for example
            // HTML of 10 characters with text of 900000 sets the key, while neither over the limit
            // leaves the key out and the column unchanged.
            if (bodyStr != null && bodyStr.length > 700000) {
                contentValues.putLong("turncated", java.lang.Long.valueOf(1))
            } else {
                val html = message.text
                if (html != null && html.length > 700000) {
                    contentValues.putLong("turncated", java.lang.Long.valueOf(1))
                }
            }
            val provider = EmailProvider.getInstance()
            // The message row is updated by "_id" with snippet, flags and flagLoaded 1 before the
            // body is written.
            provider.update(EmailContent.EmailMessage.CONTENT_URI,
                    contentValues, "_id=?", idArgs)
            // update body

            val updateValues = ContentValues2()
            updateValues.putString("messageKey", mailboxServerId)
            updateValues.putString("shortBody", textShortBody)
            updateValues.putLong("quoteIndex", quoteIndex)
            updateValues.putString("textContent", message.text)
            updateValues.putString("htmlContent", message.html)
            val bodyUri = EmailContent.LocalBody.CONTENT_URI.buildUpon()
                    .appendQueryParameter("notify_ui_refresh", "true").build()
            // A stored flagLoaded of 2 updates the existing body row by messageKey; any other
            // value other than 1 inserts a new body row.
            if (preFlag == 2) {
                provider.update(bodyUri,
                        updateValues, "messageKey=?", idArgs)
            } else {
                provider.insert(bodyUri, updateValues)
            }

            // Mirrors the saved values onto the in-memory message.
            message.shortBody = textShortBody
            message.quoteIndex = quoteIndex.toInt()
            message.snippet = snippetLine
            message.flagLoaded = EmailContent.EmailMessage.FLAG_LOADED_COMPLETE
            message.flagCalcBody = if (flagCalcBody) 1 else 0
            // Checks message.attachments, not the local attachments list, before scheduling the
            // download job.
            if (!message.attachments.isNullOrEmpty()) {
                JobSchedulerUtils.scheduleAttachmentDownloadService(20481)
            }
        } else if (1 == preFlag) {
            // Message already loaded: only save the attachments
            if (attachments.size > 0 && flagAttachment == 1) {
                // Runs only when the row already has flagLoaded 1 and flagAttachment 1 and this
                // response carried attachments.
                AttachmentUtils.saveAttachments(mailboxServerId!!.toLong(), attachments)
            }
        }
    }


    @Throws(IOException::class)
    private suspend fun parseFetch() {
        while (nextTag(1286) != 3) {
            val i = currentTag()
            // Because finishMessage runs at the end of the 1291 element, a 1293 status only counts
            // when it comes before 1291 within the fetch.
            if (i == 1293) {
                status = getValueInt()
            } else if (i == 1291) {
                try {
                    parseProperties()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    // The original trace is printed and a new IOException without it as cause is
                    // thrown; parseResponse and parse repeat this.
                    throw IOException()
                }

            } else {
                skipTag()
            }
        }
    }

    @Throws(IOException::class)
    private suspend fun parseProperties() {
        while (nextTag(1291) != 3) {
            if (currentTag() == 1292) {
                try {
                    // Raw input is wrapped in CanonicalLineStream before being copied through
                    // readChunked.
                    readChunked(CanonicalLineStream(getInput()!!), outputStream, chunkOffset,
                            progressCallback, totalSize)
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    throw IOException()
                }

            } else if (currentTag() == 1098) {
                parseBody()
            } else if (currentTag() == 152) {
                val fromValue = getValue()
                val addresses = Address.parse(fromValue)
                if (addresses.isNotEmpty()) {
                    // Display name comes from the first parsed address; fromList is set even when
                    // parsing yields no addresses.
                    message.displayName = addresses[0].toFriendly()
                }
                message.fromList = Address.toHeader(addresses)
            } else if (currentTag() == 148) {
                message.subject = getValue()
            } else if (currentTag() == 1102) {
                // Clearing first keeps only the attachments of the last 1102 element in a
                // properties block.
                attachments.clear()
                parseAttachments(account, attachments, message, 1102)
            } else {
                skipTag()
            }
        }

        // Each 1291 element triggers one finishMessage call, which still returns early unless
        // status is 1.
        if (!message.serverId.isNullOrEmpty()) {
            finishMessage()
        }
    }

    @Throws(IOException::class)
    private suspend fun parseResponse() {
        while (nextTag(1294) != 3) {
            if (currentTag() == 1286) {
                try {
                    parseFetch()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    throw IOException()
                }

            } else {
                skipTag()
            }
        }
    }

    override suspend fun parse(): Boolean {
        // The response must open with tag 1285; anything else fails before any state changes.
        if (nextTag(0) != 1285) {
            throw IOException()
        }
        while (nextTag(0) != 1) {
            if (currentTag() == 1293) {
                status = getValueInt()
            } else if (currentTag() == 1294) {
                try {
                    parseResponse()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    throw IOException()
                } catch (e1: AttachmentCancelException) {
                    e1.printStackTrace()
                    // Cancellation is rethrown unchanged so callers can tell it apart from I/O
                    // failure.
                    throw e1
                }

            } else {
                skipTag()
            }
        }
        // Always returns false; results are only visible in the provider and the message fields.
        return false
    }

    companion object {

        private val syncSelection = "syncServerId=? and mailboxKey=?"

        suspend operator fun invoke(inputStream: InputStream, serverId: String,
                               mailbox: Mailbox, account: Account2): ItemOperationsParser {
            // The constructor is private, so this is the only way to build a parser, and prepare
            // runs before it is returned.
            val itemParser = ItemOperationsParser(inputStream, serverId, mailbox, account)
            Parser.prepare(inputStream, true, itemParser)
            return itemParser
        }

        /**
         * offset acts as the expected total for the percentage; with offset 0 or less no progress
         * is reported.
         */
        suspend fun readChunked(`in`: InputStream, out: OutputStream?, offset: Long,
                                callback: EasAttachmentLoader.AttachmentCallback?, attachmentId: Long) {
            val bytes = ByteArray(16384)
            var length = 0
            var lastUpdateCallbackProgress = -1
            var callbackProgress = 0
            var totalRead = 0
            while (true) {

                // Cancellation is polled before each read, but only for an id other than -1.
                if (attachmentId != -1L && AttachmentCancelChecker.isCancelled(attachmentId)) {
                    break
                }
                val read = `in`.read(bytes, 0, bytes.size)
                if (read < 0) {
                    break
                }
                length += read
                out?.write(bytes, 0, read)
                if (offset > 0) {
                    // Multiplying by 100L keeps the product in Long so a large length does not
                    // overflow Int.
                    callbackProgress = (length * 100L / offset).toInt()
                    // report at most once per 16 KiB and only when the percentage grows
                    if (callbackProgress > lastUpdateCallbackProgress
                            && length > totalRead + 16384) {
                        totalRead = length
                        lastUpdateCallbackProgress = callbackProgress

                        // The callback receives the byte count so far, not the percentage.
                        callback?.reportProgress(
                                1, length)

                    }
                }

            }
            // A cancellation seen after the loop throws before the flush, so out is not flushed.
            if (AttachmentCancelChecker.isCancelled(attachmentId)) {
                throw AttachmentCancelException(1)
            }
            out?.flush()
        }
    }

}
