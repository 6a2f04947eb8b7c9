package com.email.sdk.provider

import com.email.sdk.api.Attachment
import com.email.sdk.core.FeatureSwitch
import com.email.sdk.core.MailActionHandler
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentUriBuilder
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.db.provider.OperationApplicationException
import com.email.sdk.exchange.service.EasOutboxSyncHandler
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mail.providers.CalendarEventInfo
import com.email.sdk.utility.CalendarUtilities
import com.email.sdk.utils.ContactHelper
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.MailSendFailHandler
import com.email.sdk.utils.currentTimeMillis
import com.squareup.sqldelight.db.SqlCursor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import operation.BatchOperation

class EmailProvider: IDataProvider {
    private var counter = AtomicInteger(-1)
    private val pendingList: AtomicReference<ArrayList<Any?>> = AtomicReference(ArrayList())
    private val pendingNotifications = HashSet<Any?>()
    private val attachmentService: AttachmentService = AttachmentServiceImpl()
    private val attachmentService2 = attachmentService

    private val cache = ConcurrentHashMap<Any, Any>()

    private val mutex = Mutex()

    private class QueryEntry(val query: String, val selection: String?)

    private inner class AuthorityKey(private val mAuthority: String, val rowId: Long, val parentId: Long) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null) {
                return false
            }
            val key = other as AuthorityKey
            // Two keys are equal only when authority, rowId and parentId all match.
            return parentId == key.parentId && rowId == key.rowId && mAuthority == key.mAuthority
        }

        override fun hashCode(): Int {
            // The hash combines the same three fields that equals compares, so keys that are equal
            // always hash alike.
            return (mAuthority.hashCode() * 31 + parentId.hashCode()) * 31 + rowId.hashCode()
        }
    }

    private fun buildDraftMessage(emailMessage: EmailContent.EmailMessage?, mailbox: Mailbox, bundle: Bundle2?): Uri2? {
        if (bundle != null && emailMessage != null) {
            val account = Account2.restoreAccountWithId(mailbox.getAccountKey()) ?: return null
            val customFrom = bundle.getString("customFrom")
            if (!StringUtils.isBlank(customFrom)) {
                emailMessage.setFrom(customFrom)
            } else {
                emailMessage.setFrom(account.emailAddress)
            }
            emailMessage.setSender(account.emailAddress)
            emailMessage.setTimeStamp(currentTimeMillis())
            emailMessage.setTo(bundle.getString("toAddresses"))
            emailMessage.setCc(bundle.getString("ccAddresses"))
            emailMessage.setBcc(bundle.getString("bccAddresses"))
            emailMessage.setSubject(bundle.getString("subject"))
            emailMessage.setText(bundle.getString("bodyText"))
            emailMessage.setHtml(bundle.getString("bodyHtml"))
            emailMessage.setSmimeFlag(bundle.getInt("flagSmime"))
            // Mark bodies longer than 700000 characters
            if (emailMessage.getText() != null && emailMessage.getText()!!.length > 700000) {
                emailMessage.setOversize(1)
            } else if (emailMessage.getHtml() != null && emailMessage.getHtml()!!.length > 700000) {
                emailMessage.setOversize(1)
            }
            emailMessage.setMailboxKey(mailbox.getId())
            emailMessage.setAccountKey(mailbox.getAccountKey())
            if (StringUtils.isBlank(bundle.getString("messageId"))) {
                emailMessage.setMessageId(MimeMessage.generateMessageId())
            }
            val lowerCase = account.emailAddress!!.lowercase()
            val lowerCase2 = account.emailAddress!!.lowercase()
            var senderName = ContactHelper.lookupDisplayName(lowerCase, lowerCase2)
            // Trim characters <= ' ' from both ends
            var start = 0
            var end = senderName.length - 1
            var startedTrimming = false
            while (start <= end) {
                val index = if (!startedTrimming) start else end
                val match = senderName[index] <= ' '
                if (!startedTrimming) {
                    if (match.not()) {
                        startedTrimming = true
                    } else {
                        start++
                    }
                } else {
                    if (match.not()) {
                        break
                    }
                    end--
                }
            }
            // end is inclusive, hence end + 1. An all-whitespace name makes start pass end, giving
            // an empty string.
            val trimmedName = senderName.subSequence(start, end + 1).toString()
            val isTrimmedBlank = trimmedName.isEmpty()
            // The trimmed form only decides blankness; a non-blank lookup result is stored as
            // returned. When blank, the part of the account display name before the first "@" is
            // used, e.g. "ann@host" gives "ann".
            if (isTrimmedBlank) {
                senderName = account.displayName!!.split("@")[0]
            }

            emailMessage.setDisplayName(senderName)
            emailMessage.setLoadState(1)
            emailMessage.setRead(true)
            emailMessage.setSeen(true)
            emailMessage.setQuotedTextStart(bundle.getInt("quotedTextStartPos"))
            var messageFlags = bundle.getLong("messageFlags").toInt()
            val flagType = bundle.getInt("draftType")
            // Each draftType ORs in its own flag bits. Any other value leaves the flags from
            // "messageFlags" unchanged.
            when (flagType) {
                1 -> messageFlags = messageFlags or 0x100000
                2 -> messageFlags = messageFlags or 1
                3 -> messageFlags = messageFlags or 0x200000 or 1
                4 -> messageFlags = messageFlags or 2
                5 -> messageFlags = messageFlags or 0x2000000
            }
            // This is the quoted start position, with 0x1000000 added when appendRefMessageContent
            // is non-zero. For example, 120 (0x78) with appending becomes 0x1000078. It is 0 when
            // the key is absent.
            val quotedTextPos = if (bundle.containsKey("quotedTextStartPos")) {
                val tPos = bundle.getInt("quotedTextStartPos")
                val appendRefMessageContent = bundle.getInt("appendRefMessageContent")
                if (appendRefMessageContent != 0) {
                    tPos or 0x1000000
                } else {
                    tPos
                }
            } else {
                0
            }

            // This bit is keyed on the absence of "appendRefMessageContent", not on its value.
            if (!bundle.containsKey("appendRefMessageContent")) {
                messageFlags = messageFlags or 0x20000
            }
            emailMessage.setQuoteInfo(quotedTextPos)
            emailMessage.setFlags(messageFlags)
            val refMessageId = bundle.getString("refMessageId")

            if (refMessageId != null && emailMessage.getReplyState() >= 0) {
                val lastSegment = Uri2.parse(refMessageId).getLastPathSegment()
                // A non-numeric last segment is ignored and sourceKey keeps its previous value.
                try {
                    emailMessage.setSourceKey(lastSegment!!.toLong())
                } catch (e: NumberFormatException) {
                }
            }
            // Type 4 with no source message clears bit 2 and sets 0x100000 instead.
            if (flagType == 4 && emailMessage.getSourceKey() == 0L) {
                emailMessage.setFlags(messageFlags and 2.inv() or 0x100000)
            }
            val savedAttachments = Attachment.parseList(bundle.getString("attachments"))
            val attachmentList = ArrayList<EmailContent.EmailAttachment>()
            val localAttachments = ArrayList<EmailContent.EmailAttachment>()
            var saveDraftAttachment = 0
            for (attachment in savedAttachments) {
                val uri = attachment.getUri()
                // Attachments under this provider's authority are existing rows. They are restored
                // and copied through a JSON round trip, and only the copy gets rowId 0. If an id
                // no longer restores, the attachment is dropped.
                if (uri != null && uri.getAuthority() == "com.email.sdk.provider") {
                    val id = uri.getLastPathSegment()!!.toLong()
                    val storedAttachment = EmailContent.EmailAttachment.restoreWithId(id)
                    if (storedAttachment != null) {
                        storedAttachment.setFlags(attachment.getFlags())
                        if (storedAttachment.getFilePath() != null) {
                            val doesFileExist = AttachmentUtils.fileExists(storedAttachment.getFilePath()!!)
                            // A missing file makes the stored attachment count as not downloaded.
                            if (!doesFileExist) {
                                storedAttachment.setFilePath(null)
                                storedAttachment.setDownloadedSize(0)
                            }
                        }
                        storedAttachment.setSigned(false)
                        // Make a copy we can modify
                        val json = Json.encodeToJsonElement(storedAttachment)
                        val copy = Json.decodeFromJsonElement<EmailContent.EmailAttachment>(json)
                        copy.setRowId(0L)

                        // In a type 4 mailbox, an attachment with no local file gets flag 4 when
                        // the account lacks 0x80 or the message carries 0x100000 or 1.
                        if (mailbox.getType() == 4 && (storedAttachment.getFilePath() == null && ((account.flags and 0x80) == 0
                                    || (emailMessage.getFlags() and 0x100000) != 0 || (emailMessage.getFlags() and 1) != 0))) {
                            copy.setFlags(copy.getFlags() or 4)
                            saveDraftAttachment = 1
                        }
                        // For accounts with 0x80, the same file-less attachments are also
                        // collected for local saving.
                        if (mailbox.getType() == 4 && storedAttachment.getFilePath() == null && (account.flags and 0x80) != 0) {
                            localAttachments.add(copy)
                            saveDraftAttachment = 1
                        }
                        attachmentList.add(copy)
                    }
                    continue
                }
                attachment.setSign(false)
                // The cache URI is preferred, and the content URI is the fallback.
                val cacheFile = (attachment.getCacheUri() ?: attachment.getContentUri()).toString()
                attachmentList.add(createAttachmentContent(attachment, cacheFile, emailMessage.getAccountKey()))
            }

            // The first branch runs only when some attachments were collected locally but not all
            // of them. If every attachment was collected locally, the last branch discards them
            // and resets saveDraftAttachment.
            if (saveDraftAttachment != 0 && localAttachments.size > 0 && attachmentList.size > localAttachments.size) {
                for (localAttachment in localAttachments) {
                    localAttachment.setFlags(localAttachment.getFlags() or 4)
                    localAttachment.setSavedLocally(1)
                }
                //附件全部保存本地
                emailMessage.setFlags(messageFlags and 2.inv() or 0x100000)
                localAttachments.clear()
            } else if (mailbox.getType() == 4 && (account.flags and 0x80) != 0 && localAttachments.isEmpty() && attachmentList.size > 0) {
                emailMessage.setFlags(messageFlags and 2.inv() or 0x100000)
            } else if (localAttachments.size > 0) { //附件没全部保存本地，不保存附件
                localAttachments.clear()
                saveDraftAttachment = 0
            }
            val events = CalendarEventInfo.parseList(bundle.getString("events"))
            if (events.isEmpty().not()) {
                emailMessage.setEventList(ArrayList())
                emailMessage.setEventAttachmentList(ArrayList())
                for (event in events) {
                    val calendarEvent = EmailContent.CalendarEvent()
                    // A blank uid is replaced by a newly generated one.
                    calendarEvent.setUid(if (StringUtils.isBlank(event.getUid())) FileSystemUtils.newUid() else event.getUid())
                    calendarEvent.setStartTime(event.getStartTime())
                    calendarEvent.setEndTime(event.getEndTime())
                    calendarEvent.setSummary(event.getSummary())
                    calendarEvent.setLocation(event.getLocation())
                    calendarEvent.setDescription(event.getDescription())
                    calendarEvent.setTimeZone(event.getTimeZone())
                    calendarEvent.setMailboxKey(emailMessage.getMailboxKey())

                    val calendar = calendarEvent.toCalendar()
                    // The sender is added with 2, and To, Cc and Bcc recipients with 1.
                    addCalendarActions(emailMessage.getFrom(), calendar, 2)
                    addCalendarActions(emailMessage.getTo(), calendar, 1)
                    addCalendarActions(emailMessage.getCc(), calendar, 1)
                    addCalendarActions(emailMessage.getBcc(), calendar, 1)
                    addAttendees(event.getAttendees(), calendar)
                    if (event.getAttendees().size > 0) {
                        val size = event.getAttendees().size
                        for (i in 0 until size) {
                            calendarEvent.getAttendeeList().add(event.getAttendees()[i].getAddress())
                        }
                    }
                    val eventAttachment = CalendarUtilities.buildEventAttachment(calendar, emailMessage, 16, null, account, null)
                    emailMessage.getEventList()?.add(calendarEvent)
                    if (eventAttachment != null) {
                        emailMessage.getEventAttachmentList()?.add(eventAttachment)
                    }
                    emailMessage.setMeetingInfo(buildEventUri(calendarEvent, account.emailAddress!!))
                    // Flag 4 is set once per event; repeated ORs are harmless.
                    emailMessage.setFlags(emailMessage.getFlags() or 4)
                }
            }
            val sendFlag = EasOutboxSyncHandler.OutboxHelper.checkAttachments(account, emailMessage, attachmentList)
            // The notification fires only when the attachment list is non-empty.
            val shouldNotify = saveDraftAttachment != 0 || sendFlag

            if (attachmentList.isEmpty().not()) {
                emailMessage.setAttachments(attachmentList)
                emailMessage.setHasAttachment(EmailContent.EmailAttachment.countAttachments(attachmentList) > 0)
                if (shouldNotify) {
                    MailActionHandler.onAction(false, 4097, account.getId())
                }
            } else {
                emailMessage.setHasAttachment(false)
            }
            if (emailMessage.isSaved()) {
                // For a saved message, the old attachments, bodies and event links are deleted in
                // the same batch that the save ops are added to. A failed batch is only logged,
                // and the method continues.
                val opList = ArrayList<BatchOperation>()
                opList.add(BatchOperation.newDelete(ContentUriBuilder.withAppendedId(EmailContent.EmailAttachment.contentUri(),
                    emailMessage.getId())).build())
                opList.add(BatchOperation.newDelete(EmailContent.EmailBody.contentUri())
                    .withSelection("messageKey=?", arrayOf(emailMessage.getId().toString())).build())
                opList.add(BatchOperation.newDelete(EmailContent.MessageEventLink.contentUri())
                    .withSelection("messageKey=?", arrayOf(emailMessage.getId().toString())).build())
                var serverIdNumber: Int
                // A null or non-numeric serverId counts as 0.
                try {
                    serverIdNumber = emailMessage.getServerId()!!.toInt()
                } catch (e: Exception) {
                    Logger2.error(TABLE_ATTACHMENT_DB, "parseInt serverId error," + e.stackTraceToString())
                    serverIdNumber = 0
                }

                // A serverId of 3 or more is cleared to an empty string.
                if (serverIdNumber >= 3) {
                    emailMessage.setServerId("")
                }
                emailMessage.addSaveOps(opList, false)
                try {
                    applyBatch(opList)
                } catch (e: OperationApplicationException) {
                    Logger2.error(TABLE_ATTACHMENT_DB, "applyBatch exception")
                }
            } else if (emailMessage.save() == null && (mailbox.getType() == 4 || mailbox.getType() == 3)) {
                MailSendFailHandler.onSendFail(account.getId(), mailbox.getType())
            }
            refreshCachedAccount(emailMessage.getId())
            if (mailbox.getType() == 4) {
                requestMailboxSync(mailbox, 0)
                val draftId = emailMessage.getSourceKey()
                // The source message is marked 0x40000 for draftType 2 or 3 and 0x80000 for 4.
                // Other types leave its flags as they were.
                if (draftId != 0L) {
                    val sourceMessage = EmailContent.EmailMessage.restoreWithId(draftId)
                    if (sourceMessage != null) {
                        val config = ContentValues2()
                        var newFlags = sourceMessage.getFlags()
                        if (flagType == 2 || flagType == 3) {
                            newFlags = newFlags or 0x40000
                        } else if (flagType == 4) {
                            newFlags = newFlags or 0x80000
                        }
                        config.putInt("flags", newFlags)
                        update(ContentUriBuilder.withAppendedId(EmailContent.EmailMessage.contentUri(), draftId), config, null, null)
                    }
                }
            }
            // This runs only when both bundle and message are non-null and the account is found.
            // Otherwise the result is null.
            return uiUri("uimessage", emailMessage.getId())
        }
        return null
    }

    private fun recordMessageUpdate(values: ContentValues2, asStateChange: Boolean, messageId: Long) {
        if (asStateChange) {
            insertMessageStateChange(messageId.toString(), 1, -1)
        } else {
            // messageId is stored as an Int here.
            values.putInt("_id", messageId.toInt())
            values.putBoolean("flagRead", false)
            getMessageDatabase().insert("Message_Updates", values)
        }
    }

    private fun attachContactDatabase() {
        if (FeatureSwitch.isContactEnabled()) {
            val base = ContactDBHelper.getDatabase()
            val path = base.getPath()
            // The contact database file is attached to the message database under the alias
            // ContactDatabase, so queries there can reach its tables. The helper is closed once
            // its path is read.
            getMessageDatabase().execSQL("attach \"$path\" as ContactDatabase")
            base.close()
            contactProvider = ContactProvider(getMessageDatabase())
        }
    }

    private fun uiSendDraftMessage(accountId: Long, bundle: Bundle2?): Uri2? {
        // The bundle must be non-null. With "_id" an existing message is restored; without it a
        // new one is built.
        val values = bundle!!
        val message = if (values.containsKey("_id")) {
            val messageId = values.getLong("_id")
            EmailContent.EmailMessage.restoreWithId(messageId)
        } else {
            EmailContent.EmailMessage()
        }
        if (message == null) {
            Logger2.warn(TABLE_ATTACHMENT_DB, "EmailProvider ui send draft message msg is null")
            return null
        }
        // This is read before building the draft, because buildDraftMessage moves the message into
        // the type 4 mailbox and the old mailbox must still be notified.
        val previousMailbox = message.getPreviousMailboxKey()
        val uri = buildDraftMessage(message, findMailboxOfType(accountId, 4), values)
        notifyMailboxChange(previousMailbox, accountId)
        WpsQueryHandler.notifyChange(Mailbox.contentUri())
        return uri
    }

    private fun resetMailboxSyncStatus() {
        getMessageDatabase().execSQL("update Mailbox set uiSyncStatus=0")
    }

    private fun emptyCursor(projection: Array<String>?): SqlCursor? {
        // null is returned for any projection.
        return null
    }

    private fun isContactMatch(match: Int): Boolean {
        // The mask keeps the second byte. For example, 0xC003 (49155) matches, but 0xC103 does
        // not.
        return FeatureSwitch.isContactEnabled() && (match and 0xff00) == 49152
    }

    private fun updateAttachmentState(uri: Uri2, values: ContentValues2?): Int {
        // values must be non-null. Without a "state" key nothing changes and 0 is returned, as it
        // is for an unknown attachment id.
        val newValues = values!!
        val state = newValues.getAsInteger("state")
        var result = 0
        if (state != null) {
            val attachmentId = uri.getLastPathSegment()!!.toLong()
            val attachment = EmailContent.EmailAttachment.restoreWithId(attachmentId) ?: return 0
            val stateValue: Int = state
            val updateValues = ContentValues2()
            val updated: Int
            // States 0 and 4 reset the UI state, clear flag bit 2 and zero the downloaded size and
            // isSign.
            if (stateValue != 0 && stateValue != 4) {
                updated = 0
            } else {
                updateValues.putInt("uiState", 0)
                attachment.setFlags(attachment.getFlags() and 2.inv())
                updateValues.putInt("flags", attachment.getFlags())
                if (newValues.containsKey("isDeleted")) {
                    updateValues.putInt("isDeleted", newValues.getAsInteger("isDeleted"))
                }
                updateValues.putLong("uiDownloadedSize", 0L)
                updateValues.putLong("isSign", 0L)
                attachment.update(updateValues)
                updated = 1
            }
            // States 2 and 4 set uiState 2 and flag bit 2. State 4 therefore passes through both
            // branches: it is reset first, then marked again.
            if (stateValue != 2 && stateValue != 4) {
                result = updated
            } else {
                updateValues.putInt("uiState", 2)
                val destination = newValues.getAsInteger("destination")
                if (destination != null) {
                    // Without "destination", uiDestination is stored as 0.
                    result = destination
                }
                updateValues.putInt("uiDestination", result)
                updateValues.putInt("flags", attachment.getFlags() or 2)
                if (updateValues.containsKey("location") && StringUtils.isBlank(updateValues.getAsString("location"))) {
                    Logger2.warn(TABLE_ATTACHMENT_DB, "attachment with blank location")
                }
                attachment.update(updateValues)
                result = 1
            }
            // State 3 notifies only when the attachment has a non-blank location, yet always
            // returns 1. States other than 0, 2, 3 and 4 return 0.
            if (stateValue == 3) {
                if (!StringUtils.isBlank(attachment.getLocation())) {
                    notifyUriWithId(attachmentNotifyUri, attachment.getMessageKey())
                }
                result = 1
            }
        }
        return result
    }

    private fun isReservedMatch(match: Int): Boolean {
        // These are 0xFF000 and 0xFF001.
        return match == 1044480 || match == 1044481
    }

    private fun updateFolder(uri: Uri2, values: ContentValues2?): Int {
        val newValues = values!!
        if (newValues.containsKey("seen")) {
            val seen = newValues.getAsInteger("seen")
            if (seen != null && seen == 1) {
                val count = markMailboxSeen(uri.getLastPathSegment())
                // When "seen" is the only key, the count of marked rows is returned and no other
                // update runs.
                if (newValues.size() == 1) {
                    return count
                }
            }
        }
        // An unmappable URI returns 0.
        val providerUri = toProviderUri(uri, Mailbox.contentUri(), true) ?: return 0
        val updateValues = ContentValues2()
        for (key in newValues.keySet()) {
            // Only lastTouchedTime is copied; every other key is dropped.
            if (key == "lastTouchedTime") {
                updateValues.putLong("lastTouchedTime", newValues.getAsLong(key))
            }
        }
        return update(providerUri, updateValues, null, null)
    }
}
