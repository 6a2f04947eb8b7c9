package com.email.sdk.provider

import batch.BatchOperation
import com.email.sdk.customUtil.sdk.CalendarEntity
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * The base of the SDK's stored content: a row of one of the provider's tables, with its row id (-1 until it
 * is stored) and the uri of its table, read from a cursor and written as content values.
 */
abstract class EmailContent {
    var id: Long = -1L

    var baseUri: Uri2? = null

    abstract fun restore(cursor: SqlCursor)

    abstract fun toContentValues(): ContentValues2

    fun isSaved(): Boolean = id != -1L

    /** Inserts this content as a new row of its table, and takes the new row's id. */
    open fun save(): Uri2? {
        if (isSaved()) {
            throw UnsupportedOperationException()
        }
        val uri = getProvider().insert(baseUri!!, toContentValues()) ?: return null
        id = uri.getLastPathSegment()!!.toLong()
        return uri
    }

    /** Writes [values] into this content's row; the count of rows changed. */
    fun update(values: ContentValues2): Int {
        if (!isSaved()) {
            throw UnsupportedOperationException()
        }
        return getProvider().update(Uri2.withAppendedId(baseUri!!, id), values, null, null)
    }

    companion object {
        const val AUTHORITY = "com.email.sdk.provider"

        /** Whether a sync key is the one of a collection never synced (none, empty or "0"). */
        @JvmStatic
        fun isInitialSyncKey(syncKey: String?): Boolean = syncKey.isNullOrEmpty() || syncKey == "0"

        const val CONTENT_URI = "content://$AUTHORITY"

        private val contentUri: Uri2 = Uri2.parse(CONTENT_URI)

        fun contentUri(): Uri2 = contentUri

        /** The uri whose observers hear of every change to the provider's tables. */
        val CONTENT_NOTIFIER_URI: Uri2 = Uri2.parse("content://$AUTHORITY.notifier")

        /** The provider's call that answers the device's name for the Exchange server. */
        const val DEVICE_FRIENDLY_NAME = "device_friendly_name"

        /** A projection of the row id alone. */
        val ID_PROJECTION = arrayOf("_id")

        /** A sync key that says no sync has run yet: none, or "0". */
        @JvmStatic
        fun isEmptySyncKey(syncKey: String?): Boolean = syncKey.isNullOrEmpty() || syncKey == "0"

        /** [uri] with a selection and its arguments carried as query parameters. */
        @JvmStatic
        fun uriWithSelection(uri: Uri2, selection: String, selectionArgs: Array<String>?): Uri2 {
            val builder = uri.buildUpon().appendQueryParameter("selection", selection)
            selectionArgs?.forEach { builder.appendQueryParameter("selectionArgs", it) }
            return builder.build()
        }

        /** [uri] asking for at most [limit] rows (the provider's query reads the "limit" parameter). */
        @JvmStatic
        fun uriWithLimit(uri: Uri2, limit: Int): Uri2 = uri.buildUpon().appendQueryParameter("limit", limit.toString()).build()

        private var dataProvider: IDataProvider? = null

        /** The SDK's data provider registers itself here when it starts; the content classes read through it. */
        @JvmStatic
        fun setProvider(provider: IDataProvider?) {
            dataProvider = provider
        }

        /** The data provider of the SDK's email database; none registered yet is a provider that is unavailable. */
        @JvmStatic
        fun getProvider(): IDataProvider = dataProvider ?: throw ProviderUnavailableException()

        /** Reads the row of [uri]'s table with the given id into [content]; null when there is no such row. */
        @JvmStatic
        fun <T : EmailContent> restoreContentWithId(uri: Uri2, projection: Array<String>, id: Long, content: () -> T): T? {
            val cursor = getProvider().query(Uri2.withAppendedId(uri, id), projection, null, null, null) ?: return null
            try {
                return if (cursor.next()) content().also { it.restore(cursor) } else null
            } finally {
                cursor.close()
            }
        }

        /** Reads every row that [selection] finds in [uri]'s table. */
        @JvmStatic
        fun <T : EmailContent> restoreContents(
            uri: Uri2, projection: Array<String>, selection: String?, selectionArgs: Array<String>?, orderBy: String?,
            content: () -> T
        ): List<T> {
            val list = ArrayList<T>()
            val cursor = getProvider().query(uri, projection, selection, selectionArgs, orderBy) ?: return list
            try {
                while (cursor.next()) {
                    list.add(content().also { it.restore(cursor) })
                }
            } finally {
                cursor.close()
            }
            return list
        }

        /** Deletes the row of [uri]'s table with the given id; the count of rows deleted. */
        @JvmStatic
        fun delete(uri: Uri2, id: Long): Int = getProvider().delete(Uri2.withAppendedId(uri, id), null, null)
    }

    /**
     * The SDK's row of the email database's Attachment table: a message's attachment, its name, type and size,
     * where its content is (content uri, cached file, location on the server) and the state of its download.
     */
    open class Attachment2 : EmailContent() {
        var fileName: String? = null
        var mimeType: String? = null
        var size: Long = 0
        var contentId: String? = null
        var contentUri: String? = null
        var cachedFileUri: String? = null
        var messageKey: Long = 0
        var location: String? = null
        var encoding: String? = null
        var flags: Int = 0
        var contentBytes: ByteArray? = null
        var accountKey: Long = 0
        var uiState: Int = 0
        var uiDestination: Int = 0
        var uiDownloadedSize: Long = 0
        /** Whether the attachment is a signature part (the isSign column). */
        var signed: Boolean = false
        /** Set on a draft's attachment whose file is kept on the device only (not a column). */
        var savedLocally: Int = 0
        /** Why the last download failed (the downloadFailureReason column); 0 for none. */
        var failureReason: Int = 0
        /** The attachment a forwarded copy comes from (not a column); 0 for none. */
        var sourceAttachmentKey: Long = 0

        init {
            baseUri = CONTENT_URI
        }

        override fun restore(cursor: SqlCursor) {
            baseUri = CONTENT_URI
            id = CursorUtils.getLong(cursor, 0, -1)
            fileName = cursor.getString(1)
            mimeType = cursor.getString(2)
            size = CursorUtils.getLong(cursor, 3, 0)
            contentId = cursor.getString(4)
            contentUri = cursor.getString(5)
            cachedFileUri = cursor.getString(6)
            messageKey = CursorUtils.getLong(cursor, 7, 0)
            location = cursor.getString(8)
            encoding = cursor.getString(9)
            flags = CursorUtils.getInt(cursor, 10)
            contentBytes = cursor.getBytes(11)
            accountKey = CursorUtils.getLong(cursor, 12, 0)
            uiState = CursorUtils.getInt(cursor, 13)
            uiDestination = CursorUtils.getInt(cursor, 14)
            uiDownloadedSize = CursorUtils.getLong(cursor, 15, 0)
            signed = CursorUtils.getInt(cursor, 16) == 1
            failureReason = CursorUtils.getInt(cursor, 17)
        }

        override fun toContentValues(): ContentValues2 {
            val values = ContentValues2()
            values.put("fileName", fileName)
            values.put("mimeType", mimeType)
            values.put("size", size)
            values.put("contentId", contentId)
            values.put("contentUri", contentUri)
            values.put("cachedFile", cachedFileUri)
            values.put("messageKey", messageKey)
            values.put("location", location)
            values.put("encoding", encoding)
            values.put("flags", flags)
            values.put("content_bytes", contentBytes)
            values.put("accountKey", accountKey)
            values.put("uiState", uiState)
            values.put("uiDestination", uiDestination)
            values.put("uiDownloadedSize", uiDownloadedSize)
            values.put("isSign", signed)
            values.put("downloadFailureReason", failureReason)
            return values
        }

        override fun toString(): String = "Attachment2(id=$id, fileName=$fileName, messageKey=$messageKey, uiState=$uiState)"

        companion object {
            const val TABLE_NAME = "Attachment"

            val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/attachment")

            val MESSAGE_ID_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/attachment/message")

            val NOTIFIER_URI: Uri2 = Uri2.parse(CONTENT_NOTIFIER_URI.toString() + "/attachment")

            /** How many of [attachments] are attachments proper, not images shown inside the body (content id). */
            fun countAttachments(attachments: List<Attachment2>): Int = attachments.count { it.contentId == null }

            val CONTENT_PROJECTION = arrayOf(
                "_id", "fileName", "mimeType", "size", "contentId", "contentUri", "cachedFile", "messageKey",
                "location", "encoding", "flags", "content_bytes", "accountKey", "uiState", "uiDestination",
                "uiDownloadedSize", "isSign", "downloadFailureReason"
            )

            /** The attachment with the given row id; null when there is none. */
            fun restoreWithId(id: Long): Attachment2? =
                restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, id) { Attachment2() }

            /** A message's attachments; without [includeInline] no images shown inside the body, without [includeDeleted] none marked deleted. */
            fun restoreForMessage(messageId: Long, includeInline: Boolean, includeDeleted: Boolean): List<Attachment2> {
                var selection = "messageKey=?"
                if (!includeInline) selection += " AND contentId IS NULL"
                if (!includeDeleted) selection += " AND (isDeleted IS NULL OR isDeleted=0)"
                return restoreContents(CONTENT_URI, CONTENT_PROJECTION, selection, arrayOf(messageId.toString()), null) { Attachment2() }
            }
        }
    }

    /** The SDK's row of the email database's Body table: a message's html and plain text, by its message's id. */
    open class LocalBody() : EmailContent() {
        var messageKey: Long = 0
        var htmlContent: String? = null
        var textContent: String? = null
        var sourceMessageKey: Long = 0
        var quotedTextStartPos: Int = 0

        init {
            baseUri = CONTENT_URI
        }

        constructor(cursor: SqlCursor) : this() {
            restore(cursor)
        }

        override fun restore(cursor: SqlCursor) {
            baseUri = CONTENT_URI
            id = CursorUtils.getLong(cursor, 0, -1)
            messageKey = CursorUtils.getLong(cursor, 1, 0)
            htmlContent = cursor.getString(2)
            textContent = cursor.getString(3)
            sourceMessageKey = CursorUtils.getLong(cursor, 4, 0)
            quotedTextStartPos = CursorUtils.getInt(cursor, 5)
        }

        /** Not columns: the content id, size and charset of the body part it was read from. */
        var contentId: String? = null
        var size: Long = 0
        var charset: String? = null

        /** Whether the body's contents are kept in files (its message is marked truncated: too large for the Body table). */
        fun isTruncated(): Boolean = EmailMessage.restoreWithId(messageKey)?.flagTruncated == 1

        override fun toContentValues(): ContentValues2 {
            val values = ContentValues2()
            values.put("messageKey", messageKey)
            values.put("htmlContent", htmlContent)
            values.put("textContent", textContent)
            values.put("sourceMessageKey", sourceMessageKey)
            values.put("quotedTextStartPos", quotedTextStartPos)
            return values
        }

        companion object {
            const val TABLE_NAME = "Body"

            val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/body")

            val CONTENT_PROJECTION =
                arrayOf("_id", "messageKey", "htmlContent", "textContent", "sourceMessageKey", "quotedTextStartPos")

            /** The id of the message whose body has row id [bodyId]; -1 when there is no such body. */
            fun lookupMessageKey(bodyId: Long): Long =
                restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, bodyId) { LocalBody() }?.messageKey ?: -1L

            /** The body of the message with the given id; null when it has none. */
            fun restoreWithMessageId(messageId: Long): LocalBody? =
                restoreContents(CONTENT_URI, CONTENT_PROJECTION, "messageKey=?", arrayOf(messageId.toString()), null) {
                    LocalBody()
                }.firstOrNull()
        }
    }

    /**
     * The SDK's row of the email database's Message table: one message of a mailbox, its headers (sender,
     * recipients, subject, time), its state flags (read, seen, starred, loaded, attachments), its server and
     * conversation keys, and the kind of message (ordinary, advertisement, circular). The body and the
     * attachments are kept beside it (`text`, `html`, `attachments`) and saved with it in one batch.
     */
    /**
     * The SDK's row of the email database's Event table: a meeting a message carries (its invitation), with its
     * time, place, organizer and attendees.
     */
    open class CalendarEvent : EmailContent() {
        var uid: String? = null
        var title: String? = null
        var startTime: Long = 0
        var endTime: Long = 0
        var allDay: Int = 0
        var dtStamp: String? = null
        var location: String? = null
        var description: String? = null
        var timeZoneId: String? = null
        var organizer: String? = null
        var method: String? = null
        var eventState: Int = 0
        var sequence: Int = 0
        var rrule: String? = null
        var messageKey: Long = 0
        /** Not columns: the mailbox of the message, the attendees' addresses, the kind of meeting message. */
        var mailboxKey: Long = 0
        var attendeeList: MutableList<String?> = ArrayList()
        var meetingType: Int = 0
        /** The rows saved with the event (Alarm, Attendee, timezone tables), each pointing back at it. */
        var alarms: MutableList<Alarm> = ArrayList()
        var attendees: MutableList<Attendee> = ArrayList()
        var timeZone: TimeZone? = null
        /** The event as a calendar entity, made once: the attendees and alarms the invitation lists are added to it. */
        val entity: CalendarEntity by lazy { toCalendar() }

        init {
            baseUri = CONTENT_URI
        }

        override fun restore(cursor: SqlCursor) {
            baseUri = CONTENT_URI
            id = CursorUtils.getLong(cursor, 0, -1)
            messageKey = CursorUtils.getLong(cursor, 1, 0)
            allDay = CursorUtils.getInt(cursor, 2)
            rrule = cursor.getString(3)
            dtStamp = cursor.getString(4)
            startTime = CursorUtils.getLong(cursor, 5, 0)
            endTime = CursorUtils.getLong(cursor, 6, 0)
            location = cursor.getString(7)
            title = cursor.getString(8)
            attendeeList = cursor.getString(9)?.split(",")?.toMutableList() ?: ArrayList()
            organizer = cursor.getString(10)
            uid = cursor.getString(11)
            description = cursor.getString(12)
            timeZoneId = cursor.getString(13)
            method = cursor.getString(14)
            eventState = CursorUtils.getInt(cursor, 15)
            sequence = CursorUtils.getInt(cursor, 16)
        }

        override fun toContentValues(): ContentValues2 {
            val values = ContentValues2()
            values.put("messageKey", messageKey)
            values.put("allDay", allDay)
            values.put("rrule", rrule)
            values.put("dtstamp", dtStamp)
            values.put("dtstart", startTime)
            values.put("dtend", endTime)
            values.put("eventLocation", location)
            values.put("title", title)
            values.put("attendees", attendeeList.filterNotNull().joinToString(","))
            values.put("organizer", organizer)
            values.put("sync_data2", uid)
            values.put("description", description)
            values.put("eventTimezone", timeZoneId)
            values.put("method", method)
            values.put("eventState", eventState)
            values.put("sequence", sequence)
            return values
        }

        /** The event as a calendar entity, for the invitation built from it (attendees and alarms are added as sub rows). */
        fun toCalendar(): CalendarEntity = CalendarEntity(toContentValues())

        companion object {
            const val TABLE_NAME = "Event"

            val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/event")

            val CONTENT_PROJECTION = arrayOf(
                "_id", "messageKey", "allDay", "rrule", "dtstamp", "dtstart", "dtend", "eventLocation", "title",
                "attendees", "organizer", "sync_data2", "description", "eventTimezone", "method", "eventState", "sequence"
            )
        }
    }

    open class EmailMessage : EmailContent() {
        var displayName: String? = null
        var timeStamp: Long = 0
        var subject: String? = null
        var flagRead: Boolean = false
        var flagSeen: Boolean = false
        var flagLoaded: Int = FLAG_LOADED_UNLOADED
        var flagFavorite: Boolean = false
        var flagAttachment: Boolean = false
        var flags: Int = 0
        var serverId: String? = null
        var messageId: String? = null
        var mailboxKey: Long = 0
        var accountKey: Long = 0
        var fromList: String? = null
        var toList: String? = null
        var ccList: String? = null
        var bccList: String? = null
        var replyToList: String? = null
        var meetingInfo: String? = null
        var snippet: String? = null
        var fromAddress: String? = null
        var senderName: String? = null
        var chatKey: String? = null
        var conversationId: String? = null
        var messageType: Int = 0
        var flagTop: Int = 0
        var flagSmime: Int = 0
        var quoteIndex: Int = 0
        var flagCalcBody: Int = 0
        var shortBody: String? = null
        var flagTruncated: Int = 0
        var messageSize: Long = 0
        var localMailboxKey: Long = 0
        /** The long id of a search result (the program's protocolSearchInfo), by which ItemOperations fetches it. */
        var longId: String? = null

        /** The body and its quoting, kept with the message and written to the Body table when it is saved. */
        var text: String? = null
        var html: String? = null
        var quotedTextStartPos: Int = 0
        var sourceKey: Long = 0

        /** A draft whose body is too long to be sent whole. */
        var oversize: Int = 0

        var attachments: ArrayList<Attachment2>? = null

        /** The meetings of the message and their invitations (text/calendar attachments), saved with it. */
        var eventList: ArrayList<CalendarEvent>? = null
        var eventAttachmentList: ArrayList<Attachment2>? = null

        /** What the mail copy learns of a downloaded message besides its columns: its charset and transfer encoding, its
         *  content id, the calendar text it carries, whether the account's address stands only in its from. */
        var charset: String? = null
        var transferEncoding: String? = null
        var contentId: String? = null
        var calendarData: String? = null
        var fromOnly: Boolean = false

        /** Quoting and meeting bits of its body: a quoted reply sets 1, a quoted forward 2, [bodyFlags] are added as they are. */
        fun setBodyInfo(quotedReply: Boolean, quotedForward: Boolean, bodyFlags: Int) {
            flags = flags or bodyFlags or (if (quotedReply) 1 else 0) or (if (quotedForward) 2 else 0)
        }

        /** Whether its attachments changed since it was read and must be written again (not a column). */
        var attachmentsChanged: Boolean = false

        fun markAttachmentsChanged(changed: Boolean) {
            attachmentsChanged = changed
        }

        /** The dates of a downloaded message (not columns; the row keeps its timeStamp): as sent, as received. */
        var sentDate: Long = 0
        var receivedDate: Long = 0

        /**
         * Not columns, kept while a downloaded message is converted: the server folder it was read from, its sync
         * state (-1 once seen) and its raw header lines (none for a message read back from its row).
         */
        var preview: com.email.sdk.mail.Folder? = null
        var sync6: Int = 0
        var header: String? = null

        /** How far a reply draft has got (not a column): below 0, it no longer points at the message it answers. */
        var replyState: Int = 0

        /** The attachments kept with the message (none once it is read back from its row). */
        val attachmentCount: Int
            get() = attachments?.size ?: 0

        init {
            baseUri = CONTENT_URI
        }

        override fun restore(cursor: SqlCursor) {
            baseUri = CONTENT_URI
            id = CursorUtils.getLong(cursor, 0, -1)
            displayName = cursor.getString(1)
            timeStamp = CursorUtils.getLong(cursor, 2, 0)
            subject = cursor.getString(3)
            flagRead = CursorUtils.getInt(cursor, 4) == 1
            flagLoaded = CursorUtils.getInt(cursor, 5)
            flagFavorite = CursorUtils.getInt(cursor, 6) == 1
            flagAttachment = CursorUtils.getInt(cursor, 7) == 1
            flags = CursorUtils.getInt(cursor, 8)
            serverId = cursor.getString(9)
            messageId = cursor.getString(10)
            mailboxKey = CursorUtils.getLong(cursor, 11, 0)
            accountKey = CursorUtils.getLong(cursor, 12, 0)
            fromList = cursor.getString(13)
            toList = cursor.getString(14)
            ccList = cursor.getString(15)
            bccList = cursor.getString(16)
            replyToList = cursor.getString(17)
            meetingInfo = cursor.getString(18)
            snippet = cursor.getString(19)
            flagSeen = CursorUtils.getInt(cursor, 20) == 1
            fromAddress = cursor.getString(21)
            senderName = cursor.getString(22)
            chatKey = cursor.getString(23)
            conversationId = cursor.getString(24)
            messageType = CursorUtils.getInt(cursor, 25)
            flagTop = CursorUtils.getInt(cursor, 26)
            flagSmime = CursorUtils.getInt(cursor, 27)
            quoteIndex = CursorUtils.getInt(cursor, 28)
            flagCalcBody = CursorUtils.getInt(cursor, 29)
            shortBody = cursor.getString(30)
            flagTruncated = CursorUtils.getInt(cursor, 31)
            messageSize = CursorUtils.getLong(cursor, 32, 0)
            localMailboxKey = CursorUtils.getLong(cursor, 33, 0)
        }

        override fun toContentValues(): ContentValues2 {
            val values = ContentValues2()
            values.put("displayName", displayName)
            values.put("timeStamp", timeStamp)
            values.put("subject", subject)
            values.put("flagRead", flagRead)
            values.put("flagLoaded", flagLoaded)
            values.put("flagFavorite", flagFavorite)
            values.put("flagAttachment", flagAttachment)
            values.put("flags", flags)
            values.put("syncServerId", serverId)
            values.put("messageId", messageId)
            values.put("mailboxKey", mailboxKey)
            values.put("accountKey", accountKey)
            values.put("fromList", fromList)
            values.put("toList", toList)
            values.put("ccList", ccList)
            values.put("bccList", bccList)
            values.put("replyToList", replyToList)
            values.put("meetingInfo", meetingInfo)
            values.put("snippet", snippet)
            values.put("flagSeen", flagSeen)
            values.put("fromAddress", fromAddress)
            values.put("senderName", senderName)
            values.put("chatkey", chatKey)
            values.put("conversationId", conversationId)
            values.put("messageType", messageType)
            values.put("flagTop", flagTop)
            values.put("flagSmime", flagSmime)
            values.put("quoteIndex", quoteIndex)
            values.put("flagCalcBody", flagCalcBody)
            values.put("shortBody", shortBody)
            values.put("turncated", flagTruncated)
            values.put("messageSize", messageSize)
            values.put("localMailboxKey", localMailboxKey)
            return values
        }

        /**
         * Adds to [ops] the operations that save this message with its body and attachments: a new message (or
         * one saved [asNew]) is inserted and its body and attachments point at it by back reference; a stored
         * one is updated, and its body and attachments are inserted under its id.
         */
        fun addSaveOps(ops: MutableList<BatchOperation>, asNew: Boolean) {
            val insert = asNew || !isSaved()
            val messageIndex = ops.size
            if (insert) {
                ops.add(BatchOperation.newInsert(CONTENT_URI).withValues(toContentValues()).build())
            } else {
                ops.add(BatchOperation.newUpdate(Uri2.withAppendedId(CONTENT_URI, id)).withValues(toContentValues()).build())
            }
            if (text != null || html != null) {
                val body = LocalBody()
                body.textContent = text
                body.htmlContent = html
                body.quotedTextStartPos = quotedTextStartPos
                body.sourceMessageKey = sourceKey
                val values = body.toContentValues()
                values.put("messageKey", id)
                ops.add(withMessageKey(BatchOperation.newInsert(LocalBody.CONTENT_URI).withValues(values), insert, messageIndex))
            }
            (attachments.orEmpty() + eventAttachmentList.orEmpty()).forEach { attachment ->
                attachment.accountKey = accountKey
                val values = attachment.toContentValues()
                values.put("messageKey", id)
                ops.add(withMessageKey(BatchOperation.newInsert(Attachment2.CONTENT_URI).withValues(values), insert, messageIndex))
            }
            eventList?.forEach { event ->
                val values = event.toContentValues()
                values.put("messageKey", id)
                ops.add(withMessageKey(BatchOperation.newInsert(CalendarEvent.CONTENT_URI).withValues(values), insert, messageIndex))
            }
        }

        /** Saves a new message with its body and attachments in one batch, and takes the message's new id. */
        override fun save(): Uri2? {
            if (isSaved()) {
                throw UnsupportedOperationException()
            }
            val ops = ArrayList<BatchOperation>()
            addSaveOps(ops, true)
            val uri = getProvider().applyBatch(ops).firstOrNull()?.uri ?: return null
            id = uri.getLastPathSegment()!!.toLong()
            return uri
        }

        private fun withMessageKey(builder: BatchOperation.Builder, insert: Boolean, messageIndex: Int): BatchOperation =
            (if (insert) builder.withValueBackReference("messageKey", messageIndex) else builder).build()

        override fun toString(): String = "EmailMessage(id=$id, mailboxKey=$mailboxKey, subject=$subject)"

        companion object {
            const val TABLE_NAME = "Message"

            const val FLAG_LOADED_UNLOADED = 0

            const val FLAG_LOADED_COMPLETE = 1

            val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/message")

            /** The messages as the server last gave them (the rows before local changes are synced). */
            val SYNCED_CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/syncedMessage")

            val ID_PROJECTION = arrayOf("_id")

            val CONTENT_PROJECTION = arrayOf(
                "_id", "displayName", "timeStamp", "subject", "flagRead", "flagLoaded", "flagFavorite",
                "flagAttachment", "flags", "syncServerId", "messageId", "mailboxKey",
                "accountKey", "fromList", "toList", "ccList", "bccList", "replyToList", "meetingInfo", "snippet",
                "flagSeen", "fromAddress", "senderName", "chatkey", "conversationId", "messageType", "flagTop",
                "flagSmime", "quoteIndex", "flagCalcBody", "shortBody", "turncated", "messageSize", "localMailboxKey"
            )

            /**
             * The list's name of the advertisements (messageType 1); "circular" names types 2 and 999, any other
             * name the ordinary messages (0).
             */
            fun primaryMessageType(): String = "ad"

            /** The message with the given row id; null when there is none. */
            fun restoreWithId(id: Long): EmailMessage? =
                restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, id) { EmailMessage() }
        }
    }

}
