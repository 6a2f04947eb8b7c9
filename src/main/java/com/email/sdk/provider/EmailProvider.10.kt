package com.email.sdk.provider

import batch.ContentOperation
import batch.ContentResult
import chat.ChatKeyGenerator
import com.email.sdk.core.CoreConfig
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentUris2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.DeviceInfo
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.db.SQLiteException
import com.email.sdk.mail.EncodedWordDecoder
import com.email.sdk.mail.attachment.utils.EmlAttachmentUtils
import com.email.sdk.mail.preferences.SendPreferences
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utils.ContactHelper
import com.email.sdk.utils.Logger
import com.email.sdk.utils.SubjectCleaner
import com.email.sdk.utils.Utility
import com.email.sdk.utils.defaultScope
import com.soywiz.klock.DateTime
import java.util.HashMap

/**
 * Attachment work goes through attachmentService, which currently points at the default instance.
 */
class EmailProvider : IDataProvider {
    private val defaultAttachmentService: AttachmentService = DefaultAttachmentService()
    private val attachmentService: AttachmentService = defaultAttachmentService

    /**
     * Key of authority string plus two ids. equals and hashCode use the same three fields, so
     * equal keys hash alike.
     */
    inner class AuthorityKey(private val mAuthority: String, val primaryId: Long, val secondaryId: Long) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other == null) {
                return false
            }

            val that: AuthorityKey = other as AuthorityKey
            when {
                secondaryId != that.secondaryId -> return false
                primaryId != that.primaryId -> return false
                mAuthority != that.mAuthority -> return false
            }

            return true
        }

        override fun hashCode(): Int {
            var result = mAuthority.hashCode()
            // Folding each Long's high 32 bits into its low 32 bits keeps ids that differ only
            // above bit 31 from colliding, as Long.hashCode does.
            result = 31 * result + (secondaryId xor (secondaryId ushr 32)).toInt()
            result = 31 * result + (primaryId xor (primaryId ushr 32)).toInt()
            return result
        }
    }

    /**
     * All operations run in one transaction. Each one gets the results array so it can read
     * results of earlier operations. Entries after the current index are still null.
     */
    override fun applyBatch(operations: List<ContentOperation>): Array<ContentResult?> {
        val size = operations.size
        val resultList = arrayOfNulls<ContentResult>(size)
        messageDatabase.transaction {
            for (index in 0 until size) {
                resultList[index] = operations[index].apply(this, resultList, index)
            }
        }
        return resultList
    }

    fun deleteFromContacts(u: Uri2?, s: String?, sa: Array<String>?): Int {
        // With no contact provider registered, nothing is deleted and 0 is returned.
        return contactProvider?.delete(u, s, sa) ?: 0
    }

    override fun insert(u: Uri2?, cv: ContentValues2?): Uri2? {
        if (u == null) {
            throw RuntimeException("insert uri is null!!")
        }
        val uri = u.normalize()
        val cntUri = EmailContent.getNotifierUri()
        val match = findColumnIndex(uri, "insert")
        if (isContactMatch(match)) {
            return insertIntoContacts(uri, cv)
        }
        // The high bits of the match code pick the table. For example, 8192 shr 12 = 2 and 4097
        // shr 12 = 1, so the item-id forms share their table with the base form.
        val table = match shr 12
        cv!!
        val messageSubject = cv.getAsString("subject")
        if (match != 0) {
            if (match != 8192) {
                if (match == 4096 || match == 4097) {
                    // New mailboxes always start with zero counters, whatever the caller passed.
                    cv.put("unreadCount", 0)
                    cv.put("messageCount", 0)
                }
            } else {
                val rawSubject = SubjectCleaner.clean(messageSubject)
                val accountKey = cv.getAsLong("accountKey")
                val timeStamp = cv.getAsLong("timeStamp")
                val fromAddress = cv.getAsString("fromAddress")
                // The chat key is built from the cleaned subject, so replies with prefixed
                // subjects get the same key.
                cv.put("chatkey", ChatKeyGenerator.generate(accountKey, rawSubject, timeStamp, fromAddress))
                cv.put("rawSubject", rawSubject)
            }
        } else {
            val email = cv.getAsString("emailAddress")
            // An account with this address already exists
            if (email != null && Account2.findByEmailAddress(email) != null) {
                return Uri2.empty()
            }
        }

        var withAppendedId = Uri2.empty()
        when (match) {
            1 -> {
                // Child inserts under a parent URI copy the parent id from path segment 1 into the
                // foreign key. They then recurse with the base URI. A missing id becomes 0, and a
                // non-numeric id throws.
                val accountId = uri.getPathSegments()[1]
                cv.put("accountKey", accountId?.toLong() ?: 0L)
                return insert(Mailbox.getContentUri(), cv)
            }

            4097 -> {
                val mailboxId = uri.getPathSegments()[1]
                cv.put("mailboxKey", mailboxId?.toLong() ?: 0L)
                return insert(EmailContent.Message.getContentUri(), cv)
            }

            8193 -> {
                val messageId = uri.getPathSegments()[1]
                cv.put("messageKey", (messageId ?: "0").toLong())
                return insert(EmailContent.AttachmentEntry.getContentUri(), cv)
            }

            0, 4096, 8192, 12288, 16384, 20480, 24576, 28672, 45056, 61440, 69632, 73728,
            77824, 81920, 86016, 90112, 94208, 1048576 -> {
            }

            12290 -> {
                val rowId = messageDatabase.insert(tableNames[table], cv)
                // The returned Uri is built on the attachment content Uri, not on the requested
                // one.
                withAppendedId = ContentUris2.withAppendedId(EmailContent.AttachmentEntry.getContentUri(), rowId)
                sendNotifications(match, getPathFor(match), "insert", cv)
                WpsQueryHandler.notifyChange(cntUri)
                return withAppendedId
            }

            40960 -> {
                // Read before the row is written.
                val message = getBodyMessage(cv)
                val rowId = messageDatabase.insert(tableNames[table], cv)
                withAppendedId = ContentUris2.withAppendedId(uri, rowId)
                // A UI refresh happens only when the body names its message and the caller asked
                // with notify_ui_refresh=true.
                if (cv.containsKey("messageKey") && uri.getBooleanQueryParameter("notify_ui_refresh", false)) {
                    val messageKey = cv.getAsLong("messageKey")
                    refreshMessage(messageKey)
                    notifyBodyChanged(message, messageKey)
                }
                sendNotifications(match, getPathFor(match), "insert", cv)
                WpsQueryHandler.notifyChange(cntUri)
                return withAppendedId
            }

            else -> throw IllegalArgumentException("Unknown URL $uri")
        }

        // These match codes get their values normalised before anything is written.
        if (arrayOf(20480, 24576, 8192).contains(match)) {
            prepareMessageValues(cv)
        }
        val newId: Long
        if (match != 8192) {
            newId = messageDatabase.insert(tableNames[table], cv)
            withAppendedId = ContentUris2.withAppendedId(uri, newId)
        } else {
            // Messages are written below, once their mailbox is known
            newId = 0L
        }

        when (match) {
            0 -> {
                setupAccount(newId, cv)
                if (cv.containsKey("senderName") && cv.containsKey("emailAddress")) {
                    val email = cv.getAsString("emailAddress")
                    ContactHelper.saveRecentContact(email!!, cv.getAsString("senderName"), defaultScope())
                }
                // Inserts coming from the UI provider skip the account-created callback.
                if (!uri.getBooleanQueryParameter("is_uiprovider", false)) {
                    notifyAccountCreated(newId)
                }
                notifyUiForId(Account2.getContentUri(), null)
                notifyUiForId(accountNotifierUri, null)
            }

            4096 -> {
                if (cv.containsKey("type")) {
                    val ty = cv.getAsInteger("type") ?: 0
                    // Only mailbox types below 64 refresh the folder and account lists, and only
                    // for a positive account id.
                    if (ty < 64) {
                        val accountId = cv.getAsLong("accountKey")
                        if (accountId != null && accountId > 0L) {
                            notifyUi(folderListNotifierUri, accountId)
                            notifyUi(fullFolderListNotifierUri, accountId)
                            notifyUi(accountNotifierUri, accountId)
                        }
                    }
                }
            }

            8192 -> {
                val mailboxId = cv.getAsLong("mailboxKey")
                val accountId = cv.getAsLong("accountKey")
                val chatKey = cv.getAsInteger("chatkey")
                var mailbox: Mailbox? = null
                if (mailboxId != null) {
                    mailbox = Mailbox.findById(mailboxId)
                }
                // Without an existing mailbox no row is written, and the caller gets an id of -1.
                if (mailbox == null) {
                    return ContentUris2.withAppendedId(uri, -1L)
                }

                val type = mailbox.type
                if (CoreConfig.isThreadedProvider()) {
                    val accountAddress = ContactHelper.getAccountAddress(accountId.toString())
                    // Contact info is filled for every mailbox type except 8. Types 4 and 5 count
                    // as sent, so their recipients are used.
                    if (!StringUtils.isEmpty(accountAddress) && 8 != type) {
                        val isSent = type == 4 || type == 5
                        ContactHelper.fillContactInfo(cv, accountAddress!!, isSent, isSent)
                    }
                }

                val oldFlags = cv.getAsInteger("flags")
                // Flag 0x4000000 is not stored; it is handled once the row exists
                var clearContentFlag = false
                if (oldFlags != null) {
                    // The bit is stripped before the insert. It is acted on after the row has an
                    // id, through handleClearedContentFlag.
                    clearContentFlag = (oldFlags and 0x4000000) == 0x4000000
                    if (clearContentFlag) {
                        cv.put("flags", oldFlags and 0x4000000.inv())
                    }
                }
                val messageTable = tableNames[table]
                val id = messageDatabase.insert(messageTable, cv)
                withAppendedId = ContentUris2.withAppendedId(uri, id)
                onChatKeyChanged(chatKey)
                onMessageRowInserted(messageTable, cv, accountId, id, type)
                if (clearContentFlag) {
                    handleClearedContentFlag(cv, id)
                }
                // Types 3 and 4 go through the outgoing path. Other mailboxes either copy to the
                // local mailbox named in localMailboxKey or report a normal arrival. The latter
                // needs mailboxKey, which is non-null at this point.
                if (4 != type && 3 != type) {
                    if (!StringUtils.isEmpty(cv.getAsString("localMailboxKey"))) {
                        copyToLocalMailbox(cv, mailbox.accountKey, cv.getAsString("localMailboxKey"))
                    } else {
                        onMessageInserted(mailboxId!!)
                    }
                } else {
                    onOutgoingMessageInserted(mailboxId, accountId, type)
                }
            }

            12288 -> {
                if (cv.containsKey("flags")) {
                    val flags = cv.getAsInteger("flags") ?: 0
                    // Bits 2 and 4 of the attachment flags trigger the attachment service for the
                    // new row.
                    if ((flags and 6) != 0) {
                        attachmentService.attachmentChanged(newId)
                    }
                }
                if (cv.containsKey("messageKey")) {
                    val messageId = cv.getAsLong("messageKey")
                    if (messageId != null) {
                        notifyUi(attachmentNotifierUri, messageId)
                    }
                }
            }

            20480, 24576 -> throw IllegalArgumentException("Unknown URL $uri")
        }
        sendNotifications(match, getPathFor(match), "insert", cv)
        WpsQueryHandler.notifyChange(cntUri)
        return withAppendedId
    }

    fun insertIntoContacts(uri: Uri2, cv: ContentValues2?): Uri2? {
        // Returns null when no contact provider is registered.
        return contactProvider?.insert(uri, cv)
    }

    override fun call(
        method: String,
        a: String?,
        extras: Bundle2?
    ): Bundle2? {

        Logger.debug(TAG, "EmailProvider#call($method, $a)")

        if (StringUtils.equals(method, EmailContent.getDeviceFriendlyNameKey())) {
            Logger.info(TAG, "EmailProvider call method is DEVICE_FRIENDLY_NAME")
            val bundle = Bundle2(1)
            bundle.putString(
                EmailContent.getDeviceFriendlyNameKey(),
                DeviceInfo.getFriendlyName()
            )
            return bundle
        }
        if (StringUtils.equals(method, "sync_status")) {
            Logger.info(TAG, "EmailProvider call method is SYNC_STATUS_CALLBACK_METHOD")
            onSyncStatus(extras)
            return null
        }
        if (StringUtils.equals(method, "fix_parent_keys")) {
            Logger.info(TAG, "EmailProvider call method is FIX_PARENT_KEYS_METHOD")
            fixParentKeys()
            return null
        }
        if (StringUtils.equals(method, "email_filter_rule_update")) {
            updateFilterRules(extras)
            return null
        }
        // Every remaining method needs an account URI in a whose path segment 1 is the numeric
        // account id. Otherwise this throws.
        val accountId: Long = Uri2.parse(a).getPathSegments()[1]?.toLong()!!
        val resultUri: Uri2?
        if (StringUtils.equals(method, "send_message")) {
            resultUri = sendMessage(accountId, extras)
            // The last-send time is updated even when sendMessage returns null.
            SendPreferences.getInstance().updateLastSend(accountId)
        } else if (StringUtils.equals(method, "save_message")) {
            resultUri = saveMessage(accountId, extras)
        } else {
            Logger.warn(TAG, "Unexpected Content provider method: $method")
            resultUri = null
        }
        // Only send_message and save_message can produce a bundle. Unknown methods log a warning
        // and return null.
        return if (resultUri != null) Bundle2(1).let {
            it.putUri("messageUri", resultUri)
            it
        } else null
    }

    /**
     * Delete records from the database
     *
     * @param u          the URI to select against
     * @param selection  the where clause
     * @param strings    the where clause arguments
     * @return the count of records affected
     */
    override fun delete(u: Uri2?, selection: String?, strings: Array<String>?): Int {
        val uri = u ?: throw RuntimeException("delete uri is null!!")
        val starStrings = Utility.toArgs(strings)
        val match = findColumnIndex(uri, "delete")
        if (isContactMatch(match)) {
            return deleteFromContacts(uri, selection, strings)
        }
        if (isEmlAttachmentMatch(match)) {
            return EmlAttachmentUtils.getInstance().delete(uri)
        }

        var messageId: String? = "0"
        val table = tableNames[match shr 12]
        var result = -1
        try {
            // Pre-delete work for a single message is skipped when the UI provider is the caller.
            if (match == 8193 && !uri.getBooleanQueryParameter("is_uiprovider", false)) {
                prepareMessageDelete(uri)
            }
            // Account, mailbox and message rows are deleted inside a transaction
            val transactions: Boolean
            // Account, mailbox and message rows, in both list and id form, are removed inside a
            // transaction. The three UI deletes return here, before any notification below.
            if (match != 0 && match != 1 && match != 4096 && match != 4097 && match != 8192 && match != 8193) {
                if (match == 36867) {
                    return uiDeleteMessage(uri)
                }
                if (match == 36871) {
                    return uiDeleteFolder(uri)
                }
                if (match == 36876) {
                    return uiDeleteAccount(uri)
                }
                transactions = false
            } else {
                transactions = true
            }
            when (match) {
                0, 4096, 8192, 12288, 16384, 20480, 24576, 28672, 40960, 45056, 61440, 69632,
                77824, 81920, 86016, 90112, 94208, 1048576 -> {
                    if (transactions) {
                        messageDatabase.transaction {
                            // The result is assigned inside the transaction block, so it is read
                            // only after the block returns.
                            result = deleteAll(table, selection, starStrings, match, uri)
                        }
                    } else {
                        result = deleteAll(table, selection, starStrings, match, uri)
                    }
                }

                1, 4097, 8193, 12289, 16385, 20481, 24577, 28673, 40961, 45057, 61441, 69633,
                77825, 81921, 86017, 90113, 94209, 1048577 -> {
                    var pair: Pair<String?, Int?>? = null
                    if (transactions) {
                        messageDatabase.transaction {
                            pair = deleteById(uri, match, table, selection, starStrings)
                        }
                    } else {
                        pair = deleteById(uri, match, table, selection, starStrings)
                    }
                    messageId = pair?.first
                    // If deleteById gives no count, -1 is kept.
                    result = pair?.second ?: -1
                }

                8196 -> {
                    // These two branches leave result at -1, so the notification below still
                    // fires.
                    messageDatabase.delete("MessageMove", selection, starStrings)
                }

                8197 -> {
                    messageDatabase.delete("MessageStateChange", selection, starStrings)
                }

                12290 -> {
                    // For this URI the message id is path segment 2. A non-numeric value becomes
                    // -1.
                    messageId = uri.getPathSegments()[2]
                    val messageIdValue = messageId?.toLongOrNull() ?: -1L
                    try {
                        // A failure to delete files is only logged. The rows are deleted anyway.
                        AttachmentUtilities.deleteMessageFiles(messageIdValue)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    result = messageDatabase.delete(
                        table,
                        buildSelection("messageKey=$messageIdValue", selection),
                        starStrings
                    )
                }

                else -> throw IllegalArgumentException("Unknown URI $uri")
            }
            if (!transactions) {
                // Only deletes made outside a transaction reach afterDelete.
                afterDelete(match, messageId)
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()

            throw e
        }
        // Notifications are sent for any nonzero result, including the -1 sentinel.
        if (result != 0) {
            sendNotifications(match, getPathFor(match), "delete", null)
        }
        WpsQueryHandler.notifyChange(EmailContent.getNotifierUri())
        return result
    }

    fun initialize(): Boolean {
        prepareDatabase()
        // Always returns false after preparing the database.
        return false
    }

    companion object {
        /**
         * One shared provider, created on first use.
         */
        val instance: EmailProvider by lazy { EmailProvider() }
        private val TAG = "EmailProvider"
        private var tableNames = HashMap<Int, String>()
        private var contactProvider: ContactProvider? = null
        private var attachmentNotifierUri: Uri2? = null
        private var accountNotifierUri: Uri2? = null
        private var folderListNotifierUri: Uri2? = null
        private var fullFolderListNotifierUri: Uri2? = null
        private var timestampNotifierUri: Uri2? = null

        private fun decodeIfEncoded(s: String?): String? {
            // Both null and empty input give null.
            if (StringUtils.isEmpty(s)) return null

            // A leading "=?" marks an RFC 2047 encoded word. Other strings are returned unchanged.
            return if (s!!.startsWith("=?")) EncodedWordDecoder.decode(s) else s
        }

        private fun updateTimestamp(path: String, uris: Array<Uri2>): Int {
            // Every URI gets the same timestamp.
            val now = DateTime.now().milliseconds
            val values = ContentValues2()
            var updated = 0
            for (uri in uris) {
                values.put("lastTouchedTime", now)
                Logger.debug(TAG, "updateStamp: %s updated $uri")
                updated += instance.update(uri, values, null, null)
            }
            // This throws if timestampNotifierUri was never set. One notification on the path
            // covers all the URIs.
            val notifyUri = timestampNotifierUri!!.buildUpon().appendPath(path).build()
            Logger.debug(TAG, "updateTimestamp: Notifying on $notifyUri")
            WpsQueryHandler.notifyChange(notifyUri)
            return updated
        }
    }
}
