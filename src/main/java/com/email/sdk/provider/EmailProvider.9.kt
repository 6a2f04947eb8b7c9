package com.email.sdk.provider

import address.AddressTokenizer
import chat.ChatKeyBuilder
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.SubjectCleaner
import com.email.sdk.utils.TextUtils2
import com.email.sdk.utils.Utility
import format.SqlFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex

class EmailProvider : IDataProvider {
    private var requestCounter = AtomicInteger(-1)
    private val pendingOperations = AtomicReference<ArrayList<Any>>(ArrayList())

    // Keys for which a delayed sync has already been queued
    private val seenKeys = HashSet<AuthorityKey>()
    private val defaultAttachmentService: AttachmentService = AttachmentServiceImpl()
    private val attachmentService: AttachmentService = defaultAttachmentService
    private val cache = ConcurrentHashMap<Any, Any>()
    private val mutex = Mutex()

    private inner class AuthorityKey(
        private val mAuthority: String,
        val accountId: Long,
        val mailboxId: Long
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null) return false
            other as AuthorityKey
            if (mailboxId != other.mailboxId) return false
            if (accountId != other.accountId) return false
            if (mAuthority != other.mAuthority) return false
            return true
        }

        override fun hashCode(): Int {
            var result = mAuthority.hashCode()
            result = 31 * result + (mailboxId xor (mailboxId ushr 32)).toInt()
            result = 31 * result + (accountId xor (accountId ushr 32)).toInt()
            return result
        }
    }

    private fun toIdList(ids: String): String =
        ids.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { it.toLong() }.joinToString(",")

    private enum class ESyncParamsChanged {
        NONE,
        LOOKBACK_CHANGE,
        INTERVAL_CHANGE
    }

    override fun update(
        uri: Uri2?,
        values: ContentValues2?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        var where = selection
        if (uri == null) {
            throw RuntimeException("update uri is null!!")
        }
        val args = Utility.toObjectArray(selectionArgs)
        var tableUri: Uri2 = EmailContent.CONTENT_NOTIFIER_URI
        val match = findColumnIndex(uri, "update")
        if (isUiMatch(match)) {
            return uiUpdate(uri, values, selection, selectionArgs)
        }
        val table = match shr 12
        if (match == 4096 || match == 4097) {
            values!!
            values.remove("messageCount")
        }
        val tableName = cacheMap!![table]
        val count: Int
        when (match) {
            0, 4096, 8192, 12288, 16384, 20480, 28672, 45056, 61440, 69632, 77824, 81920, 86016, 90112,
            94208, 1048576 -> {
                if (match == 12288) {
                    tableUri = EmailContent.EmailAttachment.NOTIFIER_URI
                    values!!
                    if (values.containsKey("location") && StringUtils.isEmpty(values.getAsString("location"))) {
                        Logger2.error(logTag, "attachment with blank location")
                    }
                }
                val message: EmailContent.Message?
                val flagsChanged: Boolean
                if (match == 8192) {
                    sanitizeMessageValues(values)
                    val lastSegment = uri.getLastPathSegment()
                    message = if (lastSegment != null) {
                        try {
                            EmailContent.Message.restoreMessageWithId(lastSegment.toLong())
                        } catch (e: NumberFormatException) {
                            if (selection == "_id=?") {
                                try {
                                    EmailContent.Message.restoreMessageWithId(args[0].toString().toLong())
                                } catch (e2: NumberFormatException) {
                                    null
                                }
                            } else {
                                null
                            }
                        }
                    } else {
                        null
                    }
                    values!!
                    if (values.containsKey("subject")) {
                        val rawSubject = SubjectCleaner.clean(values.getAsString("subject"))
                        values.put("rawSubject", rawSubject)
                        if (message != null) {
                            values.putInt(
                                "chatkey",
                                ChatKeyBuilder.build(message.accountKey, rawSubject, message.fromList, message.toList)
                            )
                        }
                    }
                    flagsChanged = values.containsKey("flagRead") || values.containsKey("snippet") ||
                        values.containsKey("flagLoaded")
                    if ("TRUE".equals(uri.getQueryParameter("filterBlack"), ignoreCase = true)) {
                        val isEas = uri.getQueryParameter("isEas").equals("TRUE", ignoreCase = false)
                        applyBlacklistFilter(getDatabase(), isEas, values.getAsLong("mailboxKey"), args)
                    }
                } else {
                    message = null
                    flagsChanged = false
                }
                count = getDatabase().update(tableName, values, selection, args)
                if (flagsChanged && count > 0 && message != null) {
                    refreshMailboxSummary(message.mailboxKey, message.accountKey, values, true)
                }
            }

            1, 4097, 8193, 8194, 12289, 16385, 20481, 28673, 45057, 61441, 69633, 77825, 81921, 86017, 90113,
            94209, 1048577 -> {
                if (match == 8193) {
                    sanitizeMessageValues(values)
                }
                var idString: String = if (uri.getPathSegments().size > 1) uri.getPathSegments()[1] else "0"
                var messageId: Long? = -1L
                var accountId: Long? = -1L
                var isEasAccount = false
                var chainId = -1
                if (match == 8193 || match == 8194) {
                    val cursor = getDatabase().rawQuery(
                        "SELECT h.protocol, m.mailboxKey, a._id, chatkey FROM Message AS m INNER JOIN Account AS a ON m.accountKey=a._id INNER JOIN HostAuth AS h ON a.hostAuthKeyRecv=h._id WHERE m._id=?",
                        arrayOf("protocol", "mailboxKey", "_id", "chatkey"),
                        arrayOf<Any?>(uri.getPathSegments()[1])
                    )
                    try {
                        if (CursorUtils.safeMoveToFirst(cursor)) {
                            isEasAccount = "eas" == cursor.getString(0)
                            messageId = cursor.getLong(1)
                            accountId = cursor.getLong(2)
                            chainId = CursorUtils.getIntSafely(cursor, 3)
                        }
                    } catch (e: RuntimeException) {
                        Logger2.error(logTag, "update 2 exception : " + e.message)
                        return 0
                    } finally {
                        cursor.close()
                    }
                }
                uri.getQueryParameter("ids")?.let { idString = toIdList(it) }
                if (match == 8194) {
                    if (isEasAccount) {
                        values!!
                        val newMailboxKey = values.getAsLong("mailboxKey")
                        if (newMailboxKey != null) {
                            moveMessages(idString, newMailboxKey)
                        }
                        val flagRead = values.getAsInteger("flagRead")
                        val flagFavorite = values.getAsInteger("flagFavorite")
                        val readValue = flagRead ?: -1
                        val favoriteValue = flagFavorite ?: -1
                        if (flagRead != null || flagFavorite != null) {
                            updateMessageFlags(idString, readValue, favoriteValue)
                        }
                        if (messageId != null && accountId != null) {
                            val topicKey = uri.getAuthority()!!
                            val updateKey = AuthorityKey(topicKey, messageId, accountId)
                            if (!seenKeys.contains(updateKey)) {
                                seenKeys.add(updateKey)
                                scheduleSync(updateKey, 30000L)
                            }
                        }
                        if (values.containsKey("mailboxKey")) {
                            getDatabase().execSQL(
                                "insert or ignore into Message_Updates select * from Message where _id in(" + idString + ")"
                            )
                        }
                    } else {
                        uri.getQueryParameter("ids")?.let { idString = toIdList(it) }
                        getDatabase().execSQL(
                            "insert or ignore into Message_Updates select * from Message where _id in(" + idString + ")"
                        )
                    }
                }
                val mailboxFlags = ESyncParamsChanged.NONE
                var syncParamsChanged = mailboxFlags
                var mailbox: Mailbox? = null
                when (match) {
                    1 -> {
                        val trueId = Account2.restoreAccountWithId(idString.toLong()) ?: return 0
                        values!!
                        if (values.containsKey("syncLookback")) {
                            val newLookback = values.getAsInteger("syncLookback")
                            if (newLookback == null || newLookback != trueId.syncLookback) {
                                syncParamsChanged = ESyncParamsChanged.LOOKBACK_CHANGE
                            }
                        }
                        if (values.containsKey("syncInterval") && syncParamsChanged == mailboxFlags) {
                            val newSyncInterval = values.getAsInteger("syncInterval")
                            if (newSyncInterval == null || newSyncInterval != trueId.syncInterval) {
                                syncParamsChanged = ESyncParamsChanged.INTERVAL_CHANGE
                            }
                        }
                    }

                    4097 -> {
                        mailbox = Mailbox.restoreMailboxWithId(idString.toLong())
                        if (mailbox != null) {
                            values!!
                            if (values.containsKey("syncLookback") || values.containsKey("syncInterval")) {
                                val protocol = Account2.getProtocol(mailbox.accountKey)
                                if (StringUtils.areEqual("eas", protocol)) {
                                    if (values.containsKey("syncLookback")) {
                                        val newLookback = values.getAsInteger("syncLookback")
                                        val oldLookback: Int = mailbox.syncLookback
                                        if (newLookback == null || newLookback != oldLookback) {
                                            syncParamsChanged = ESyncParamsChanged.LOOKBACK_CHANGE
                                        }
                                    }
                                    if (values.containsKey("syncInterval") && syncParamsChanged == mailboxFlags) {
                                        val newSyncInterval = values.getAsInteger("syncInterval")
                                        val oldSyncInterval: Int = mailbox.syncInterval
                                        if (newSyncInterval == null || newSyncInterval != oldSyncInterval) {
                                            syncParamsChanged = ESyncParamsChanged.INTERVAL_CHANGE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                count = getDatabase().update(tableName, values, whereWithId(idString, selection), args)
                when (match) {
                    1 -> {
                        updateAccountSettings(idString.toLong(), values)
                        notifyUIForId(uiAccountUri, idString)
                        WpsQueryHandler.notifyChange(uiAllAccountsUri)
                        onAccountSyncParamsChanged(values, idString.toLong(), syncParamsChanged)
                    }

                    4097 -> {
                        if (mailbox != null) {
                            notifyUI(uiFolderUri, mailbox.id)
                            values!!
                            if (values.containsKey("syncTime")) {
                                notifyUI(uiFolderUri, getVirtualMailboxId(268435456L, 0))
                            }
                            if (affectsFolderList(values)) {
                                notifyUI(uiFolderListUri, mailbox.accountKey)
                            }
                            if (syncParamsChanged != mailboxFlags) {
                                restartMailboxSync(mailbox, 0)
                            }
                        }
                    }

                    12289 -> {
                        val updateId = idString.toInt().toLong()
                        values!!
                        if (values.containsKey("flags")) {
                            val flags = values.getAsInteger("flags")
                            if (flags != null && (flags and 6) != 0) {
                                attachmentService.onAttachmentChanged(updateId)
                            }
                        }
                        val stateUpdated =
                            values.containsKey("uiState") || values.containsKey("uiDownloadedSize") ||
                                values.containsKey("isSign")
                        if (stateUpdated) {
                            notifyUIForId(uiAttachmentUri, idString)
                            WpsQueryHandler.notifyChange(EmailContent.EmailAttachment.NOTIFIER_URI)
                            val attaachment = EmailContent.EmailAttachment.restoreAttachmentWithId(updateId)
                            if (null != attaachment) {
                                notifyUI(uiAttachmentsUri, attaachment.messageKey)
                            }
                        }
                        return count
                    }

                    8193, 8194 -> {
                        if (count != 0 && accountId != -1L) {
                            onMessageUpdated(uri, messageId, accountId, values)
                            if (match == 8194) {
                                notifyChatChanged(chainId)
                                tableUri = EmailContent.EmailAttachment.NOTIFIER_URI
                            }
                        }
                    }
                }
            }

            4 -> {
                val accountKey = uri.getLastPathSegment()
                var cursor: WarpCursor? = null
                try {
                    cursor = getDatabase().rawQuery(
                        "select count(*) from (select count(*) as dupes from Mailbox where accountKey=? group by serverId) where dupes > 1",
                        null,
                        arrayOf<Any?>(accountKey)
                    )
                    return if (cursor.moveToFirst()) {
                        cursor.getIntOrNull(0) ?: 0
                    } else {
                        1
                    }
                } catch (e: RuntimeException) {
                    Logger2.error(logTag, "update 2 exception : " + e.message)
                    return 1
                } finally {
                    cursor?.close()
                }
            }

            8196 -> {
                count = getDatabase().update("MessageMove", values, selection, args)
            }

            8197 -> {
                count = getDatabase().update("MessageStateChange", values, selection, args)
            }

            24576 -> {
                count = getDatabase().update(tableName, values, selection, args)
            }

            36867 -> {
                val messageId = uri.getLastPathSegment()!!.toLong()
                values!!
                val message: EmailContent.Message?
                if (!values.containsKey("read") && !values.containsKey("starred") && !values.containsKey("rawFolders")) {
                    message = null
                } else {
                    message = EmailContent.Message.restoreMessageWithId(messageId)
                    if (values.containsKey("rawFolders")) {
                        updateRawFolders(values, message)
                    }
                }
                val result = uiUpdateMessage(uri, values)
                if (message != null && result > 0) {
                    notifyChatChanged(message.chatKey)
                    val conversationId = message.conversationId
                    if (StringUtils.isEmpty(conversationId)) {
                        refreshMailboxSummary(message.mailboxKey, message.accountKey, values, true)
                    } else {
                        refreshConversationSummary(values, message.accountKey, conversationId)
                    }
                }
                return result
            }

            36870 -> {
                return uiUpdateFolder(uri, values)
            }

            36874 -> {
                return uiUpdateAttachment(uri, values)
            }

            36879 -> {
                return uiUpdateFolders(uri, values)
            }

            36883 -> {
                val parameterList = uri.getQueryParameterNames()
                if (parameterList.contains("fromList")) {
                    val fromListTmp: String = uri.getQueryParameter("fromList") ?: ""
                    try {
                        val tokenizer = AddressTokenizer(fromListTmp)
                        val sbfrom = StringBuilder()
                        run {
                            var i = 0
                            while (i < tokenizer.size()) {
                                if (sbfrom.length > 0) {
                                    sbfrom.append(" or ")
                                }
                                sbfrom.append(
                                    SqlFormatter.format(
                                        " (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') ",
                                        "fromList",
                                        Utilities.escapeLike(tokenizer.get(i)),
                                        "fromList",
                                        Regex("'").replace(tokenizer.get(i), "''")
                                    )
                                )
                                i++
                            }
                        }
                        where = if (!TextUtils2.isEmpty(selection)) {
                            SqlFormatter.format(" ( %s ) And (%s) ", selection, sbfrom.toString())
                        } else {
                            sbfrom.toString()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (parameterList.contains("flagRead")) {
                    val temp = uri.getQueryParameter("flagRead")
                    if (!TextUtils2.isEmpty(where)) {
                        if (temp == "unread") {
                            where = SqlFormatter.format("%s and %s=0 ", where, "flagRead")
                        } else {
                            where = SqlFormatter.format("%s and %s=1 ", where, "flagRead")
                        }
                    } else if (temp == "unread") {
                        where = SqlFormatter.format(" %s=0 ", "flagRead")
                    } else {
                        where = SqlFormatter.format(" %s=1 ", "flagRead")
                    }
                }
                val accountWhere = if (!TextUtils2.isEmpty(where)) {
                    where + " and accountKey=" + uri.getLastPathSegment()
                } else {
                    "accountKey=" + uri.getLastPathSegment()
                }
                count = getDatabase().update("Message", values, accountWhere, null)
            }

            36884 -> {
                val parameterList = uri.getQueryParameterNames()
                if (parameterList.contains("fromList")) {
                    var fromListTmp: String? = uri.getQueryParameter("fromList")
                    if (!TextUtils2.isEmpty(fromListTmp)) {
                        fromListTmp = Regex("'").replace(fromListTmp!!, "''")
                    }
                    where = if (!TextUtils2.isEmpty(selection)) {
                        SqlFormatter.format(
                            " ( %s ) And (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') ",
                            selection,
                            "fromList",
                            Utilities.escapeLike(fromListTmp),
                            "fromList",
                            fromListTmp
                        )
                    } else {
                        SqlFormatter.format(
                            " (lower(%s) like '%%<%s>%%' or lower(%s)='%s')",
                            "fromList",
                            Utilities.escapeLike(fromListTmp),
                            "fromList",
                            fromListTmp
                        )
                    }
                }
                if (parameterList.contains("flagRead")) {
                    val temp = uri.getQueryParameter("flagRead")
                    where = if (!TextUtils2.isEmpty(where)) {
                        if (temp == "unread") {
                            SqlFormatter.format("%s and %s=0 ", where, "flagRead")
                        } else {
                            SqlFormatter.format("%s and %s=1 ", where, "flagRead")
                        }
                    } else {
                        if (temp == "unread") {
                            SqlFormatter.format(" %s=0 ", "flagRead")
                        } else {
                            SqlFormatter.format(" %s=1 ", "flagRead")
                        }
                    }
                }
                val accountWhere = if (!TextUtils2.isEmpty(where)) {
                    where + " and accountKey=" + uri.getLastPathSegment()
                } else {
                    "accountKey=" + uri.getLastPathSegment()
                }
                count = getDatabase().update("Message", values, accountWhere, null)
            }

            40960 -> {
                var accountId: String? = uri.getLastPathSegment()
                var messageId: Long? = -1L
                val oldMessage: EmailContent.Message?
                if (!StringUtils.isEmpty(accountId) && StringUtils.isDigitsOnly(accountId)) {
                    messageId = if (accountId == null) null else EmailContent.EmailBody.lookupMessageKey(accountId.toLong())
                    oldMessage = if (messageId != -1L && messageId != null) {
                        getMessageForBody(values, messageId)
                    } else {
                        null
                    }
                } else {
                    values!!
                    if (values.containsKey("messageKey")) {
                        messageId = values.getAsLong("messageKey")!!
                        oldMessage = getMessageFromValues(values)
                    } else if (selection == "messageKey=?") {
                        accountId = args[0].toString()
                        if (!StringUtils.isEmpty(accountId) && StringUtils.isDigitsOnly(accountId)) {
                            messageId = accountId.toLong()
                            oldMessage = getMessageForBody(values, messageId)
                        } else {
                            oldMessage = null
                        }
                    } else {
                        oldMessage = null
                    }
                }
                count = getDatabase().update(tableName, values, selection, args)
                if (count == 0 && selection == "messageKey=?") {
                    Logger2.info(logTag, "Body Update to non-existent row, morphing to insert")
                    val newValues = if (values == null) null else ContentValues2(values)
                    newValues?.put("messageKey", args[0].toString())
                    insert(EmailContent.EmailBody.CONTENT_URI, newValues)
                }
                if (uri.getBooleanQueryParameter("notify_ui_refresh", false)) {
                    notifyMessageBody(messageId)
                    onMessageBodyUpdated(oldMessage, messageId)
                }
            }

            40961 -> {
                val msgKey: String? = uri.getPathSegments()[1]
                var messageId: Long? = -1L
                var msg: EmailContent.Message? = null
                if (!StringUtils.isEmpty(msgKey) && StringUtils.isDigitsOnly(msgKey)) {
                    messageId = if (msgKey == null) null else EmailContent.EmailBody.lookupMessageKey(msgKey.toLong())
                    if (messageId != -1L && messageId != null) {
                        msg = getMessageForBody(values, messageId)
                    }
                }
                count = getDatabase().update(tableName, values, whereWithId(msgKey, selection), args)
                if (uri.getBooleanQueryParameter("notify_ui_refresh", false)) {
                    notifyMessageBody(messageId)
                    onMessageBodyUpdated(msg, messageId)
                }
            }

            1048578 -> {
                count = updateSpecialUri(uri, values, selection, args)
            }

            else -> {
                throw IllegalArgumentException("Unknown URI " + uri)
            }
        }
        if (match != 24576 && count != 0) {
            sendNotifierChange(match, getBaseNotificationUri(match), "update", values)
            WpsQueryHandler.notifyChange(tableUri)
        }
        return count
    }
}
