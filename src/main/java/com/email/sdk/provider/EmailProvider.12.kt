package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.mail.KeyValueText
import com.email.sdk.utility.CalendarUtilities
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.RecipientAddress
import com.email.sdk.utils.TextUtils2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex

class EmailProvider : IDataProvider {

    private var counter = AtomicInteger(-1)

    private val pendingList = AtomicReference<ArrayList<Any>>(ArrayList())

    private val pendingSet = HashSet<Any>()

    private val defaultAttachmentService: AttachmentService = DefaultAttachmentService()

    private val attachmentService: AttachmentService = defaultAttachmentService

    private val entryMap = ConcurrentHashMap<Any, Any>()

    private val mutex = Mutex()

    companion object {
        // One provider per process, created on first access. Kotlin's lazy is synchronized by
        // default.
        val instance = lazy { EmailProvider() }

        private val logTag: String

        private val providerName: String

        private val defaultValues: ContentValues2

        private val folderTypeExpression: String

        private val uriMatcher: UriMatcher

        private var cachedAccount: Uri2? = null
        private var accountListCache: Uri2? = null

        private var contactProvider: ContactProvider? = null

        private var cachedFolder: Uri2? = null

        private var cachedMessage: Uri2? = null

        private var cachedBody: Uri2? = null

        private var cachedAttachment: Uri2? = null

        private var cachedMailbox: Uri2? = null

        private var cachedConversation: Uri2? = null

        private val databaseLazy: Lazy<SQLiteDataBase>

        private val messageDatabaseLazy: Lazy<SQLiteDataBase>

        private var attachmentProjectionRef = AtomicReference<RecipientAddress?>()

        private var folderProjectionRef = AtomicReference<RecipientAddress?>()

        private var conversationProjectionRef = AtomicReference<RecipientAddress?>()

        private var mergedConversationProjectionRef = AtomicReference<RecipientAddress?>()

        private var messageProjectionRef = AtomicReference<RecipientAddress?>()

        private var valuesMap: HashMap<String, String>? = null

        private fun getAttachmentProjection(): RecipientAddress? {
            // Built on first call and kept. Concurrent first calls may each build one, and
            // whichever was set last is returned.
            if (attachmentProjectionRef.get() == null) {
                val builder = RecipientAddress.builder().add("_id", "_id")
                val projection = builder.add(UiColumns.AttachmentColumns.nameColumn(), "fileName")
                    .add(UiColumns.AttachmentColumns.sizeColumn(), "size").add("uri", buildIdUri("uiattachment"))
                    .add("contentType", "mimeType").add("state", "uiState").add("destination", "uiDestination")
                    .add("downloadedSize", "uiDownloadedSize").add("contentUri", "contentUri").add("flags", "flags")
                    .add("contentId", "contentId").add("downloadFailureReason", "downloadFailureReason")
                    .add("isSign", "isSign").add("messageKey", "messageKey").build()
                attachmentProjectionRef.set(projection)
            }
            return attachmentProjectionRef.get()
        }

        // Match codes 0 and 1 map to accounts, and the five listed codes map to messages. Any
        // other code yields null.
        private fun getContentUriForMatch(match: Int): Uri2? {
            return when (match) {
                0, 1 -> Account2.getContentUri()
                8192, 8193, 8194, 36883, 36884 -> EmailContent.Message.getContentUri()
                else -> null
            }
        }

        private fun getDatabase(): SQLiteDataBase {
            return databaseLazy.value
        }

        // Capability bits of the account's protocol, plus the flags shared by every account.
        private fun getCapabilities(accountId: Long): Int {
            return Account2.findById(accountId)?.let { account ->
                val protocol = account.protocol
                var resultValue: Int
                if (StringUtils.areEqual("imap", protocol)) {
                    resultValue = 1065025
                } else if (StringUtils.areEqual("pop3", protocol)) {
                    resultValue = 1067008
                } else if (StringUtils.areEqual("eas", protocol)) {
                    val protocolVersion = account.protocolVersion
                    // A missing or unparsable version counts as 2.5, which is below the 12.0
                    // threshold. For example, "14.1" parses to 14.1 and selects 1066081.
                    var version = 2.5
                    if (protocolVersion != null) {
                        try {
                            version = protocolVersion.toDouble()
                        } catch (e: NumberFormatException) {
                            version = 2.5
                        }
                    }
                    resultValue = if (version >= 12.0) {
                        1066081
                    } else {
                        1065985
                    }
                } else {
                    Logger2.d(logTag, "Unknown protocol for account $accountId")
                    // This returns from getCapabilities itself, so an unknown protocol gets 0 and
                    // not the shared flags added below.
                    return 0
                }
                // Every known protocol also gets 0x10000 and 0x800000 OR-ed onto its own bits.
                resultValue or 0x10000 or 0x800000
            } ?: let {
                Logger2.log(logTag, "Account %d not found during getCapabilities $accountId")
                0
            }
        }

        private fun getFolderProjection(): RecipientAddress? {
            if (folderProjectionRef.get() == null) {
                // For type 32 the unread count covers unread messages whose localMailboxKey list
                // contains this mailbox. For other types, unread messages filed here that also
                // carry a localMailboxKey are subtracted. totalCount falls back to messageCount
                // when it is negative or the type is 3 or 4.
                val projection = RecipientAddress.builder().add("_id", "_id").add("persistentId", "serverId")
                    .add("folderUri", buildIdUri("uifolder")).add("name", "displayName").add("flags", "flags")
                    .add("hasChildren", "flags&1").add("capabilities", "CASE WHEN (flags&16) !=0 THEN 8 ELSE 0 END")
                    .add("conversationListUri", buildIdUri("uimessages"))
                    .add("childFoldersListUri", buildIdUri("uisubfolders"))
                    .add(
                        "unreadCount",
                        "CASE WHEN type = 32 THEN (SELECT COUNT(*) FROM Message WHERE Mailbox._id IN(" +
                            Message2.columnListExpression("localMailboxKey") +
                            ") AND flagRead = 0)ELSE unreadCount - (SELECT COUNT(*) FROM Message WHERE mailboxKey = Mailbox._id AND flagRead = 0 AND localMailboxKey IS NOT NULL) END"
                    )
                    .add(
                        "totalCount",
                        "CASE WHEN totalCount<0 OR type=3 OR type=4 THEN messageCount ELSE totalCount END"
                    )
                    .add("refreshUri", buildIdUri("uirefresh")).add("syncStatus", "uiSyncStatus")
                    .add("accountKey", "accountKey").add("syncInterval", "syncInterval")
                    .add("lastSyncResult", "uiLastSyncResult")
                    .add("type", folderTypeExpression).add("loadMoreUri", buildIdUri("uiloadmore"))
                    .add(
                        "parentUri",
                        "case when parentKey=-1 then NULL else " + buildContentUriExpr("uifolder", "parentKey") + " end"
                    )
                    .build()
                folderProjectionRef.set(projection)
            }
            return folderProjectionRef.get()
        }

        private fun localMailboxClause(isLocal: Boolean): String {
            return if (isLocal) " AND localMailboxKey IS NOT NULL" else " AND localMailboxKey IS NULL"
        }

        // A local mailbox is matched by membership in the localMailboxKey list, with the id quoted
        // as a string literal. A regular mailbox excludes every message that has a
        // localMailboxKey.
        private fun mailboxSelection(mailboxId: Long, isLocal: Boolean): String {
            return if (isLocal) {
                " '" + mailboxId + "' IN(" + Message2.columnListExpression("localMailboxKey") + ") "
            } else {
                "mailboxKey = " + mailboxId + " AND localMailboxKey IS NULL"
            }
        }

        // The merged and plain variants are cached in separate references because their read and
        // starred columns differ.
        private fun getConversationProjection(merged: Boolean): RecipientAddress {
            var projection = (if (merged) mergedConversationProjectionRef else conversationProjectionRef).get()
            if (projection == null) {
                // conversationFlags adds three independent CASEs. For example, flags = 4 | 262144
                // gives 16 + 4 = 20. The snippet is cut to its first 150 characters.
                projection = RecipientAddress.builder().add("_id", "_id").add("conversationUri", buildIdUri("uimessage"))
                    .add("messageListUri", buildIdUri("uimessage")).add("subject", "subject")
                    .add("snippet", "substr(snippet,1,150)").add("dateReceivedMs", "timeStamp")
                    .add("hasAttachments", "flagAttachment").add("read", if (merged) "flagRead_" else "flagRead")
                    .add("seen", "flagSeen").add("starred", if (merged) "flagFavorite_" else "flagFavorite")
                    .add(
                        "conversationFlags",
                        "CASE WHEN (flags&4) !=0 THEN 16 ELSE 0 END + CASE WHEN (flags&524288) !=0 THEN 8 ELSE 0 END + CASE WHEN (flags&262144) !=0 THEN 4 ELSE 0 END"
                    )
                    .add("accountUri", buildContentUriExpr("uiaccount", "accountKey"))
                    .add(UiColumns.ConversationColumns.senderInfoColumn(), "fromList")
                    .add("mailboxKey", "mailboxKey").add("flagLoaded", "flagLoaded").add("messageType", "messageType")
                    .add("syncServerId", "syncServerId").add("localMailboxKey", "localMailboxKey").build()
                if (merged) {
                    mergedConversationProjectionRef.set(projection)
                } else {
                    conversationProjectionRef.set(projection)
                }
            }
            return projection
        }

        private fun getMessageProjection(): RecipientAddress? {
            if (messageProjectionRef.get() == null) {
                // In messageFlags the first CASE adds 16 on its own, while the second adds only
                // the first match in the order 64, 128, 8, 512, 256. For example, flags = 4 | 64 |
                // 128 gives 16 + 32 = 48. Both bodies are cut to 700000 characters and shortBody
                // to 1000.
                val projection = RecipientAddress.builder().add("_id", "Message._id")
                    .add("serverMessageId", "syncServerId").add("messageUri", buildContentUriId("uimessage", "Message"))
                    .add("conversationId", buildContentUriId("uimessage", "Message")).add("subject", "subject")
                    .add("snippet", "snippet")
                    .add("fromAddress", "fromList").add("toAddresses", "toList").add("ccAddresses", "ccList")
                    .add("bccAddresses", "bccList").add("replyToAddress", "replyToList")
                    .add("dateReceivedMs", "timeStamp").add("bodyHtml", "substr(htmlContent, 1, 700000)")
                    .add("bodyText", "substr(textContent, 1, 700000)").add("refMessageId", "0").add("draftType", "0")
                    .add("appendRefMessageContent", "0").add("hasAttachments", "flagAttachment")
                    .add("attachmentListUri", buildContentUriId("uiattachments", "Message"))
                    .add(
                        "messageFlags",
                        "CASE WHEN (flags&4) !=0 THEN 16 ELSE 0 END + CASE WHEN (flags&64) !=0 THEN 32 WHEN (flags&128) !=0 THEN 64 WHEN (flags&8) !=0 THEN 256 WHEN (flags&512) !=0 THEN 512 WHEN (flags&256) !=0 THEN 128 ELSE 0 END"
                    )
                    .add(
                        "draftType",
                        "CASE WHEN (flags&1048576) !=0 THEN 1 WHEN (flags&2097152) !=0 THEN 3 WHEN (flags&1) !=0 THEN 2 WHEN (flags&2) !=0 THEN 4 ELSE 0 END"
                    )
                    .add("messageAccountUri", buildContentUriExpr("uiaccount", "accountKey"))
                    .add("starred", "flagFavorite")
                    .add("read", "flagRead").add("seen", "flagSeen").add("spamWarningString", null)
                    .add("spamWarningLevel", "0").add("spamWarningLinkType", "0").add("viaDomain", null)
                    .add("flagCalcBody", "flagCalcBody").add("quoteIndex", "quoteIndex")
                    .add("shortBody", "substr(shortBody, 1, 1000)").add("flagLoaded", "flagLoaded")
                    .add("mailboxKey", "mailboxKey").add("turncated", "turncated").add("messageSize", "messageSize")
                    .add("meetingInfo", "meetingInfo").add("flagSmime", "flagSmime").build()
                messageProjectionRef.set(projection)
            }
            return messageProjectionRef.get()
        }

        private fun getMessageDatabase(): SQLiteDataBase {
            return messageDatabaseLazy.value
        }

        // The account id is kept in the upper 32 bits of a virtual mailbox id.
        private fun accountIdOf(mailboxId: Long): String {
            return (mailboxId shr 32).toString()
        }

        // Queries the messages of a virtual mailbox, optionally grouped into conversations.
        private fun queryVirtualMailbox(
            projection: Array<String>?,
            mailboxId: Long,
            unseenOnly: Boolean,
            extraSelection: String?,
            selection: String?,
            groupConversations: Boolean,
            splitByType: Boolean
        ): AccountCursor {
            var currentSelection = selection
            val values = ContentValues2()
            val isCombined = isAccountKey(mailboxId)
            var typeFilter = ""
            val prefix: String
            // A combined mailbox has no account restriction. With unseenOnly it adds the unseen
            // and unread filter and replaces the selection with " 1=1 ", which sends the query
            // down the plain-selection branch so nothing is grouped. For a single-account mailbox
            // unseenOnly has no effect.
            if (isCombined) {
                if (unseenOnly) {
                    prefix = "" + "flagSeen = 0 AND " + "flagRead = 0 AND "
                    currentSelection = " 1=1 "
                } else {
                    prefix = ""
                }
            } else {
                prefix = "accountKey = " + accountIdOf(mailboxId) + "  AND "
            }
            // Only virtual types 0, 3, 7, 9 and 10 are defined. Any other type throws
            // IllegalArgumentException.
            val where = when (extractType(mailboxId)) {
                0 -> prefix + "mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0 OR type = 1)"
                3 -> prefix + "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=3)"
                7 -> prefix + "mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0 OR type = 7 OR type = 1)"
                9 -> prefix +
                    "(flagCache=2 OR flagFavorite=1) AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1)"
                10 -> prefix +
                    "(flagCache=1 OR flagRead=0) AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1)"
                else -> throw IllegalArgumentException("No virtual mailbox for: " + mailboxId)
            }
            // The merged projection reads flagRead_ and flagFavorite_, which only the grouped
            // split query supplies. The condition here must stay the same as the one that picks
            // that branch.
            val builder = appendProjection(
                getConversationProjection(currentSelection == null && splitByType && groupConversations),
                projection,
                values
            )
            appendMessageListColumns(builder)
            // Three query shapes follow. Grouping runs only when no caller selection is left, a
            // caller selection always yields one row per message with mergeCount 1, and the last
            // branch lists messages ungrouped.
            if (groupConversations && currentSelection == null) {
                builder.append(" , messageSize_ as messageSize , mergeSenders , mergeIDs , mergeCount FROM ( ")
                // Type 1 messages and type 2 or 999 messages are collapsed separately and joined
                // by UNION. typeFilter then limits the last part to messageType 0, so no message
                // is counted in two parts.
                if (splitByType) {
                    appendAdMergeSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE 1==1" + (if (TextUtils2.isEmpty(where)) " " else " AND " + where))
                    builder.append(" AND messageType = 1")
                    // extraSelection is appended as is, so it must begin with its own connective,
                    // such as " AND ...".
                    builder.append(if (TextUtils2.isEmpty(extraSelection)) " " else extraSelection)
                    builder.append(" order by timeStamp desc) ")
                    builder.append(" union ")
                    appendAdMergeSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE 1==1" + (if (TextUtils2.isEmpty(where)) " " else " AND " + where))
                    builder.append(" AND messageType in ( 2 , 999 ) ")
                    builder.append(if (TextUtils2.isEmpty(extraSelection)) " " else extraSelection)
                    builder.append(" order by timeStamp desc) ")
                    builder.append(" union ")
                    typeFilter = " AND messageType = 0"
                }
                val mergedWhere = StringBuilder().append(" where 1==1").append(typeFilter)
                appendMergedMessageQuery(
                    builder,
                    mergedWhere.append(
                        if (!TextUtils2.isEmpty(where)) {
                            StringBuilder().append(" AND ").append(where)
                                .append(if (TextUtils2.isEmpty(extraSelection)) " " else extraSelection).toString()
                        } else {
                            " "
                        }
                    ).toString()
                )
                // Each group is joined back to its Message row through t1.mid. Groups whose mid is
                // null are dropped.
                builder.append(" GROUP BY accountKey , chatkey) t1 left join Message on Message._id= t1.mid where t1.mid is not null")
            } else if (currentSelection != null) {
                // The virtual-mailbox clause and the caller selection are joined with AND, so the
                // selection cannot widen the mailbox filter.
                val fullSelection = where + " AND " + currentSelection
                builder.append(
                    " , messageSize as messageSize ,_id as mergeIDs,  1 as mergeCount FROM Message WHERE " + fullSelection
                )
            } else if (!groupConversations) {
                builder.append(" , messageSize as messageSize , mergeSenders , mergeIDs ,  1 as mergeCount FROM ( ")
                if (splitByType) {
                    appendMergedSenderSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE  messageType = 1 AND ")
                    builder.append(if (TextUtils2.isEmpty(where)) " " else "   " + where)
                    builder.append(if (TextUtils2.isEmpty(extraSelection)) " " else extraSelection)
                    builder.append(" order by timeStamp desc) ")
                    builder.append(" union ")
                    appendMergedSenderSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE  messageType in (2 , 999) AND ")
                    builder.append(if (TextUtils2.isEmpty(where)) " " else "   " + where)
                    builder.append(if (TextUtils2.isEmpty(extraSelection)) " " else extraSelection)
                    builder.append(" order by timeStamp desc) ")
                    builder.append(" union ")
                    typeFilter = " and messageType = 0"
                }
                appendMessageSelect(builder)
                val messageWhere = StringBuilder().append(" WHERE 1==1 ")
                builder.append(
                    messageWhere.append(if (TextUtils2.isEmpty(where)) " " else " AND " + where).append(typeFilter)
                        .append(if (TextUtils2.isEmpty(extraSelection)) " " else extraSelection)
                        .append(") where _id is not null ").toString()
                )
            }
            // Every shape is sorted newest first and capped at 1500 rows.
            val sql = builder.append(" ORDER BY timeStamp DESC LIMIT 1500").toString()
            return getMessageDatabase().rawQuery(sql, projection, null)
        }

        // Booleans are stored as 1 or 0; other types than Int, Boolean and Long are ignored.
        private fun putValue(values: ContentValues2, key: String, value: Any?) {
            if (value == null) {
                return
            }
            if (value is Int) {
                values.putInt(key, value)
            } else if (value is Boolean) {
                if (value) {
                    values.putInt(key, 1)
                } else {
                    values.putInt(key, 0)
                }
            } else if (value is Long) {
                values.putLong(key, value)
            }
        }

        private fun buildMeetingInfo(meetingInfo: EmailContent.MeetingInfo, organizer: String): String {
            val builder = KeyValueText.Builder()
            // TITLE and LOC are written only when non-empty, while the other keys are always
            // present.
            if (!StringUtils.isEmpty(meetingInfo.title)) {
                builder.put("TITLE", meetingInfo.title)
            }
            builder.put("ORGMAIL", organizer)
            builder.put("ALLDAY", meetingInfo.allDay.toString())
            builder.put("DTSTAMP", meetingInfo.dtStamp)
            // The second argument is true only for timed events, where allDay == 0.
            builder.put("DTSTART", CalendarUtilities.formatDateTime(meetingInfo.startTime, meetingInfo.allDay == 0))
            builder.put("DTEND", CalendarUtilities.formatDateTime(meetingInfo.endTime, meetingInfo.allDay == 0))
            if (!StringUtils.isEmpty(meetingInfo.location)) {
                builder.put("LOC", meetingInfo.location)
            }
            builder.put("UID", meetingInfo.uid)
            return builder.toString()
        }

        fun buildContentUri(type: String, accountId: Long): String {
            return "content://com.email.sdk.provider/$type${if (accountId == -1L) "" else "/$accountId"}"
        }
    }

    private class QueryPair(query: String, selection: String?) {

        private val query: String
        private val selection: String?

        fun getQuery(): String {
            return query
        }

        fun getSelection(): String? {
            return selection
        }

        init {
            this.query = query
            this.selection = selection
        }
    }
}
