package com.email.sdk.provider

import com.email.sdk.api.Attachment
import com.email.sdk.customUtil.sdk.CalendarContract
import com.email.sdk.customUtil.sdk.CalendarEntity
import com.email.sdk.customUtil.sdk.ContentUris2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.mail.providers.CalendarAction
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.RecipientAddress
import com.email.sdk.utils.TextUtils2
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class EmailProvider : IDataProvider {

    private var counter: AtomicInteger = AtomicInteger(-1)
    private val pendingList = AtomicReference<List<Any?>>(ArrayList())
    private val seenKeys: MutableSet<Any?> = HashSet()
    private val attachmentService: AttachmentService = AttachmentServiceImpl()
    private val activeAttachmentService: AttachmentService = attachmentService

    companion object {
        private var folderUri: Uri2? = null
        private var accountUri2: Uri2? = null
        private var accountListCache: Uri2? = null
        private var cachedSettings: Uri2? = null

        val instance: EmailProvider by lazy { EmailProvider() }

        private val projectionDefaults: ContentValues2 = ContentValues2()

        private val uriMatcher: UriMatcher = UriMatcher(-1)

        private val accountProjectionRef by lazy { AtomicReference<RecipientAddress?>() }
        private val attachmentProjectionRef by lazy { AtomicReference<RecipientAddress?>() }

        private var folderProjectionRef = AtomicReference<RecipientAddress?>()
        private var messageProjectionRef = AtomicReference<RecipientAddress?>()
        private var conversationProjectionRef = AtomicReference<RecipientAddress?>()
        private var mailboxProjectionRef = AtomicReference<RecipientAddress?>()
        private var chatProjectionRef = AtomicReference<RecipientAddress?>()

        // Drafts, outbox and type 8 mailboxes never qualify; otherwise the account's service decides.
        private fun isMailboxServiceEnabled(mailbox: Mailbox?): Boolean {
            var result = false
            if (mailbox == null) {
                return false
            }
            if (mailbox.type != 3 && mailbox.type != 4 && mailbox.type != 8) {
                val protocol = AccountHelper.getProtocol(mailbox.accountKey)
                val serviceInfo = MailServiceProxy.getServiceInfo(protocol)
                if (serviceInfo != null && serviceInfo.isEnabled) {
                    result = true
                }
            }
            return result
        }

        private fun buildContentUriExpr(type: String, uri: String): String =
            "'content://com.email.sdk.provider/$type/' || $uri"

        private fun addAlarmSubValues(alarms: List<CalendarAction>?, entity: CalendarEntity) {
            if (alarms != null && !alarms.isEmpty()) {
                val size = alarms.size
                for (index in 0 until size) {
                    val alarm = alarms[index]
                    val values = ContentValues2()
                    values.put("actionType", alarm.actionType)
                    values.put("triggerType", alarm.triggerType)
                    values.put("action", alarm.action)
                    values.put("trigger", alarm.trigger)
                    values.put("description", alarm.description)
                    values.put("summary", alarm.summary)
                    values.put("attendee", alarm.attendee)
                    values.put("duration", alarm.duration)
                    values.put("repeat", alarm.repeat)
                    values.put("attach", alarm.attach)
                    values.put("eventKey", alarm.eventKey)
                    entity.addSubValue(CalendarContract.Alarms.CONTENT_URI, values)
                }
            }
        }

        private fun buildContentUri(type: String, messageId: String): String =
            "'content://com.email.sdk.provider/$type/$messageId"

        /**
         * Qualified with the table name so _id stays unambiguous in joined queries.
         */
        private fun buildContentUriId(type: String, table: String): String =
            "'content://com.email.sdk.provider/$type/' || $table._id"

        private fun appendMessageListColumns(sb: StringBuilder) {
            sb.append(',')
            sb.append("displayName")
            sb.append(',')
            sb.append("fromList")
            sb.append(',')
            sb.append("toList")
            sb.append(',')
            sb.append("ccList")
            sb.append(',')
            sb.append("bccList")
        }

        private fun buildIdUri(type: String): String = buildContentUriExpr(type, "_id")

        // Groups the messages matching the given where clause so that one row stands for each chat.
        private fun appendMergedMessageQuery(sb: StringBuilder, where: String) {
            sb.append("select _id as mid,count(*) as ")
            sb.append("mergeCount")
            sb.append(",min(flagRead)  as flagRead_ ")
            sb.append(",max(flagFavorite)  as flagFavorite_ ")
            // A chat counts as pinned only if an unread message in it has the top bit set:
            // flagRead=0, flagTop=1 gives ~0&1 = 1, while flagRead=1, flagTop=1 gives ~1&1 = 0.
            // min(flagRead) marks the chat read only when every message is read.
            sb.append(",max(((~flagRead)&flagTop))  as flagTop_ ")
            sb.append(",GROUP_CONCAT(fromList) as mergeSenders")
            sb.append(",GROUP_CONCAT(_id) as mergeIDs, ")
            // Only messages whose flagLoaded is 5 add to the chat size, so partly loaded messages
            // count as 0.
            sb.append("SUM(CASE flagLoaded WHEN 5 THEN messageSize ELSE 0 END) as messageSize_, ")
            sb.append("max(timeStamp) FROM  (select * from Message")
            // The where text follows "from Message" directly, so it has to start with its own "
            // where".
            if (!StringUtils.isEmpty(where)) {
                sb.append(where)
            }
            sb.append(" order by timeStamp desc,_id desc ) ")
            sb.append("Message")
        }

        /**
         * The selection is wrapped in parentheses so an OR inside it cannot escape the AND. For
         * example, ("a=1", "b=2 OR c=3") gives "a=1 AND (b=2 OR c=3)".
         */
        private fun buildSelectWhere(base: String, selection: String?): String {
            if (selection == null) {
                return base
            }
            return StringBuilder(base).append(" AND (").append(selection).append(')').toString()
        }

        /**
         * With aggregates and no GROUP BY, the subquery appended after this collapses into one
         * row. On an empty subquery that row still exists with a NULL mid, and the outer "t1.mid
         * is not null" drops it.
         */
        private fun appendAdMergeSelect(sb: StringBuilder) {
            // The nine columns must stay in the same order as in appendMergedMessageQuery, because
            // these selects are joined by UNION.
            sb.append("select _id as mid, ")
            sb.append("COUNT(_id) as mergeCount , ")
            sb.append("min(flagRead)  as flagRead_ ,")
            sb.append("flagFavorite as flagFavorite_ , ")
            sb.append("0 as flagTop_ , ")
            sb.append("'merged_ad_sender@mail.example' as mergeSenders, ")
            sb.append("GROUP_CONCAT(_id) as mergeIDs, ")
            sb.append("messageSize as messageSize_, ")
            sb.append("max(timeStamp) FROM ")
        }

        /**
         * For example, ids "1,2" and selection "flagRead=0" give "_id in(1,2)  AND (flagRead=0)".
         * Null ids are appended as the text "null".
         */
        private fun buildIdInSelection(ids: String?, selection: String?): String {
            val sb = StringBuilder(256)
            sb.append("_id in(")
            sb.append(ids)
            sb.append(") ")
            if (selection != null) {
                sb.append(" AND (")
                sb.append(selection)
                sb.append(')')
            }
            return sb.toString()
        }

        private fun appendMessageSelect(sb: StringBuilder) {
            sb.append("select ")
            sb.append("flagRead as flagRead ,  *,")
            sb.append("fromList as mergeSenders , ")
            sb.append("_id as mergeIDs , ")
            sb.append("timeStamp as maxTimeStamp")
            sb.append(" FROM ")
            sb.append("Message")
        }

        /**
         * Aggregates with no GROUP BY fold the whole subquery into one row. An empty subquery
         * yields a NULL _id row, and the outer "_id is not null" removes it. The column shape
         * matches appendMessageSelect for the UNION.
         */
        private fun appendMergedSenderSelect(sb: StringBuilder) {
            sb.append("select ")
            sb.append("min(flagRead)  as flagRead, * ,")
            sb.append("'merged_ad_sender@mail.example' as mergeSenders, ")
            sb.append("GROUP_CONCAT(_id) as mergeIDs, ")
            sb.append("max(timeStamp) as maxTimeStamp FROM ")
        }

        // Ids offset by 2^60 keep virtual rows apart from real row ids.
        private fun virtualIdString(index: Int): String = (index + 1152921504606846976L).toString()

        private fun buildIdUriFrom(uri: Uri2, baseUri: Uri2, uiProvider: Boolean): Uri2? {
            val idSegment = uri.lastPathSegment
            var result: Uri2?
            try {
                // A last segment that is not a number returns null instead of a uri.
                val id = idSegment!!.toLong()
                result = ContentUris2.withAppendedId(baseUri, id)
                // The query flag is added only for callers that ask for it.
                if (uiProvider) {
                    result = result.buildUpon().appendQueryParameter("is_uiprovider", "true").build()
                }
            } catch (e: NumberFormatException) {
                result = null
            }
            return result
        }

        private fun toAttachmentEntry(
            attachment: Attachment,
            cachedFilePath: String?,
            accountKey: Long,
        ): EmailContent.AttachmentEntry {
            val entry = EmailContent.AttachmentEntry()
            entry.contentUri = attachment.contentUri.toString()
            // Paths under "/data" map to the provider's fixed cachedFile uri, which does not carry
            // the path. Any other path becomes a file uri. With no cached path, cachedFileUri is
            // left unset.
            if (!StringUtils.isEmpty(cachedFilePath)) {
                entry.cachedFileUri = (
                    if (cachedFilePath!!.startsWith("/data")) {
                        Uri2.parse("content://com.email.sdk.provider/attachment/cachedFile").buildUpon()
                    } else {
                        Uri2.parse("file://" + cachedFilePath).buildUpon()
                    }
                    ).build().toString()
            }
            entry.accountKey = accountKey
            entry.fileName = attachment.name
            entry.mimeType = attachment.contentType
            entry.size = attachment.size
            entry.uiState = 3
            // The downloaded size is set to the full size, so the entry reads as fully downloaded.
            entry.uiDownloadedSize = attachment.size
            entry.contentId = attachment.contentId
            entry.flags = attachment.flags
            return entry
        }

        private fun decodeAddressLists(values: ContentValues2?) {
            // Null values throw here. Only keys already present are rewritten; an explicit null
            // stays null and absent keys are not added.
            values!!
            if (values.containsKey("toList")) {
                val toList = values.getAsString("toList")
                values.put("toList", if (toList == null) null else decodeHeader(toList))
            }
            if (values.containsKey("fromList")) {
                val fromList = values.getAsString("fromList")
                values.put("fromList", if (fromList == null) null else decodeHeader(fromList))
            }
            if (values.containsKey("ccList")) {
                val ccList = values.getAsString("ccList")
                values.put("ccList", if (ccList == null) null else decodeHeader(ccList))
            }
            if (values.containsKey("bccList")) {
                val bccList = values.getAsString("bccList")
                values.put("bccList", if (bccList == null) null else decodeHeader(bccList))
            }
            if (values.containsKey("replyToList")) {
                val replyToList = values.getAsString("replyToList")
                values.put("replyToList", if (replyToList != null) decodeHeader(replyToList) else null)
            }
        }

        // Chat message uris whose last segment holds a '-' are matched directly.
        private fun matchUri(uri: Uri2, methodName: String): Int {
            // UriMatcher was built with -1 as its no-match code, so any negative result is
            // rejected with IllegalArgumentException below.
            val normalized = uri.normalizeScheme()
            val lastSegment = normalized.lastPathSegment
            val match: Int
            if (!StringUtils.isEmpty(lastSegment) && normalized.toString().contains("chatmessages")) {
                match = if (lastSegment!!.contains("-")) {
                    36883
                } else {
                    uriMatcher.match(normalized)
                }
            } else {
                match = uriMatcher.match(normalized)
            }
            if (match < 0) {
                throw IllegalArgumentException("Unknown uri: $uri")
            }
            Logger2.d(TAG, "$methodName: uri=$uri, match is $match")
            return match
        }

        /**
         * Excludes types 8 and 32 and every type of 64 or above, sorted by display name.
         */
        private fun buildNamedMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(buildFolderProjection(), columns).append(", displayName as h_name")
                .append(" FROM Mailbox WHERE accountKey=? AND type < 64 AND type != 8 AND type != 32 ORDER BY h_name")
                .toString()

        /**
         * Types 0, 3, 4, 5, 6 and 7 come first in that order; every other type ranks 10 and falls
         * back to name order.
         */
        private fun buildSortedMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(buildFolderProjection(), columns)
                .append(" FROM Mailbox WHERE accountKey=? AND type < 64 AND type != 8 ORDER BY ")
                .append("CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 4 THEN 2 WHEN 5 THEN 3 WHEN 6 THEN 4 WHEN 7 THEN 5 ELSE 10 END ")
                .append(",displayName ASC")
                .toString()

        private fun buildAttachmentQuery(
            columns: Array<String>?,
            mimeTypes: List<String>,
            selection: String?,
        ): String {
            val defaultValues = ContentValues2(1)
            // Not prefixed with '@', so the column is emitted as the quoted literal '1'.
            defaultValues.put("supportsDownloadAgain", 1)

            val builder = appendProjection(buildAttachmentProjection(), columns, defaultValues)
            builder.append(" FROM ")
            builder.append("Attachment")
            builder.append(" WHERE ")
            builder.append("messageKey")
            // This placeholder is always the first bound argument; any '?' in selection comes
            // after it.
            builder.append(" =? ")

            if (selection != null) {
                builder.append(" AND " + selection + " ")
            }

            // Each mime type is a prefix match: ["image/", "video/"] gives "AND (mimeType LIKE
            // 'image/%' OR mimeType LIKE 'video/%')". An empty list adds no filter.
            if (!mimeTypes.isEmpty()) {
                val size = mimeTypes.size
                builder.append("AND (")
                var index = 0
                while (index < size) {
                    val mimeType = mimeTypes[index]
                    builder.append("mimeType")
                    builder.append(" LIKE '")
                    builder.append(mimeType)
                    builder.append("%'")

                    if (index != size - 1) {
                        builder.append(" OR ")
                    }
                    index++
                }

                builder.append(")")
            }

            return builder.toString()
        }

        private fun buildChatMessageQuery(columns: Array<String>?, filter: String?): String {
            val builder = newProjectionBuilder(buildMessageProjection(), columns)
            // LEFT JOIN keeps messages that have no Body row. Only the newest 1500 are returned.
            builder.append(" FROM Message LEFT JOIN Body ON messageKey=Message._id WHERE Message.chatKey=? ")

            if (filter != null) {
                builder.append(" AND " + filter + " ")
            }

            return builder.append("ORDER BY timeStamp DESC ").append("LIMIT 1500").toString()
        }

        private fun buildMessageByIdQuery(columns: Array<String>?): String =
            newProjectionBuilder(buildConversationProjection(false), columns)
                .append(" FROM Message WHERE _id=?")
                .toString()

        private fun buildMessageListQuery(
            projection: Array<String>?,
            threadSelection: String?,
            extraSelection: String?,
            unreadOnly: Boolean,
            mergeByChat: Boolean,
            splitAdMessages: Boolean,
            combinedView: Boolean,
            mailboxId: Long,
            accountId: Long,
            includeType8: Boolean,
            limit: Int,
            localOnly: Boolean,
            mailboxKeyOnly: Boolean,
        ): String {
            var localClause = ""
            // Both flags must be 0, so a message that is seen but unread is still excluded.
            if (unreadOnly) {
                localClause += " AND flagSeen = 0 "
                localClause += " AND flagRead = 0 "
            }

            val builder = newProjectionBuilder(
                buildConversationProjection(
                    mergeByChat && extraSelection == null && !unreadOnly && splitAdMessages && mergeByChat,
                ),
                projection,
            )
            appendMessageListColumns(builder)
            val localMailboxClause = buildMailboxClause(mailboxId, localOnly)

            // Merged path: ordinary messages are grouped per chat. With splitAdMessages,
            // messageType 1 and messageType 2/999 each collapse into a single row first.
            if (mergeByChat && extraSelection == null && !unreadOnly) {
                builder.append(" , messageSize_ as messageSize , mergeSenders , mergeIDs , mergeCount FROM ( ")

                val sortClause: String
                if (splitAdMessages) {
                    appendAdMergeSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE messageType = 1")
                    builder.append(" and " + localMailboxClause)
                    builder.append(if (TextUtils2.isEmpty(localClause)) "" else localClause)
                    // threadSelection is appended raw after the other clauses, so it must carry
                    // its own leading " AND".
                    builder.append(if (TextUtils2.isEmpty(threadSelection)) "" else threadSelection)
                    builder.append(" order by timeStamp desc) ")
                    builder.append(" union ")
                    appendAdMergeSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE messageType in ( 2 , 999 ) ")
                    builder.append(" and " + localMailboxClause)
                    builder.append(if (TextUtils2.isEmpty(localClause)) "" else localClause)
                    builder.append(if (TextUtils2.isEmpty(threadSelection)) "" else threadSelection)
                    builder.append(" order by timeStamp desc) ")
                    builder.append(" union ")
                    // Only messageType 0 reaches the per-chat grouping once the other types are
                    // folded above.
                    sortClause = "messageType = 0 and "
                } else {
                    sortClause = ""
                }

                val outerBuilder = StringBuilder()
                    .append(" where ").append(sortClause).append(localMailboxClause)
                appendMergedMessageQuery(
                    builder,
                    outerBuilder.append(if (TextUtils2.isEmpty(localClause)) "" else localClause)
                        .append(if (TextUtils2.isEmpty(threadSelection)) "" else threadSelection)
                        .toString(),
                )
                // GROUP BY binds only to the last UNION branch; the ad branches are already single
                // rows.
                builder.append(
                    " GROUP BY chatkey) t1 left join Message on Message._id= t1.mid where t1.mid is not null " +
                        localMailboxClause(localOnly),
                )
            } else if (extraSelection == null && !unreadOnly) {
                if (!mergeByChat) {
                    builder.append(" , messageSize as messageSize , mergeSenders , mergeIDs ,  1 as mergeCount FROM ( ")

                    val snippetClause: String
                    if (splitAdMessages) {
                        appendMergedSenderSelect(builder)
                        builder.append(" (select * from Message")
                        builder.append(" WHERE messageType = 1")
                        builder.append(" and " + localMailboxClause)
                        builder.append(if (TextUtils2.isEmpty(localClause)) "" else localClause)
                        builder.append(if (TextUtils2.isEmpty(threadSelection)) "" else threadSelection)
                        builder.append(" order by timeStamp desc) ")
                        builder.append(" union ")
                        appendMergedSenderSelect(builder)
                        builder.append(" (select * from Message")
                        builder.append(" WHERE messageType in ( 2 , 999 ) ")
                        builder.append(" and " + localMailboxClause)
                        builder.append(if (TextUtils2.isEmpty(localClause)) "" else localClause)
                        builder.append(if (TextUtils2.isEmpty(threadSelection)) "" else threadSelection)
                        builder.append(" order by timeStamp desc) ")
                        builder.append(" union ")
                        snippetClause = " and messageType = 0"
                    } else {
                        snippetClause = ""
                    }

                    appendMessageSelect(builder)
                    val whereBuilder = StringBuilder().append(" WHERE ").append(localMailboxClause).append(snippetClause)
                    builder.append(
                        whereBuilder.append(if (TextUtils2.isEmpty(localClause)) "" else localClause)
                            .append(if (TextUtils2.isEmpty(threadSelection)) "" else threadSelection)
                            .append(") where _id is not null ").append(localMailboxClause(localOnly))
                            .toString(),
                    )
                }
            } else {
                // Reached when extraSelection is set or unreadOnly is true. Every row stands alone
                // with mergeCount 1 and its own _id as mergeIDs.
                builder.append(
                    StringBuilder().append(" , messageSize as messageSize , ").append("_id")
                        .append(" as mergeIDs, ").append(" 1 ").append(" as mergeCount FROM ").append("Message")
                        .append(" WHERE ").toString(),
                )

                if (combinedView) {
                    // The open "(type=0 ..." and the IN( are both closed by the "))" appended
                    // below, with or without the type 8 term.
                    val accountSelection = "mailboxKey IN (SELECT _id FROM Mailbox WHERE accountKey = " +
                        accountId + " AND (type=0 OR type=1 OR _id = " + mailboxId + " OR type = 5"
                    builder.append(
                        (if (includeType8) "$accountSelection OR type=8" else accountSelection) + "))",
                    )
                } else if (extraSelection != null && !mailboxKeyOnly) {
                    builder.append(localMailboxClause)
                } else {
                    builder.append("mailboxKey= " + mailboxId)
                }

                if (!extraSelection.isNullOrEmpty()) {
                    builder.append(" AND " + extraSelection)
                }

                if (localClause.isNotEmpty()) {
                    builder.append(localClause)
                }
            }

            return builder.append(" ORDER BY timeStamp DESC ")
                .append("LIMIT " + (if (limit > 0) limit else 1500))
                .toString()
        }

        /**
         * Only top-level mailboxes (parentKey < 0) that have been touched, most recent first.
         */
        private fun buildRecentMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(buildFolderProjection(), columns)
                .append(" FROM Mailbox WHERE accountKey=? AND type < 64 AND type != 8 AND parentKey < 0 AND lastTouchedTime > 0 ORDER BY lastTouchedTime DESC")
                .toString()

        /**
         * Children use the same type ranking as buildSortedMailboxQuery.
         */
        private fun buildChildMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(buildFolderProjection(), columns)
                .append(" FROM Mailbox WHERE parentKey =? ORDER BY ")
                .append("CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 4 THEN 2 WHEN 5 THEN 3 WHEN 6 THEN 4 WHEN 7 THEN 5 ELSE 10 END ")
                .append(",displayName ASC")
                .toString()

        private fun newProjectionBuilder(projection: RecipientAddress?, columns: Array<String>?): StringBuilder =
            appendProjection(projection, columns, projectionDefaults)

        // Values starting with '@' are raw SQL expressions, other values are quoted literals.
        private fun appendProjection(
            projection: RecipientAddress?,
            columns: Array<String>?,
            values: ContentValues2,
        ): StringBuilder {
            val builder = StringBuilder("SELECT ")
            var first = true
            // A null columns array throws here. Each requested column yields exactly one
            // expression, so the result keeps the caller's column count and order.
            for (column in columns!!) {
                if (first) {
                    first = false
                } else {
                    builder.append(',')
                }
                val expression: String
                if (values.containsKey(column)) {
                    val value = values.getAsString(column)
                    expression = if (value == null) {
                        "NULL AS $column"
                    } else if (value.startsWith("@")) {
                        value.substring(1) + " AS " + column
                    } else {
                        "'" + value + "' AS " + column
                    }
                } else {
                    // A column with no default and no projection entry becomes NULL rather than
                    // failing the query.
                    val mapped = projection?.get(column)
                    expression = mapped ?: "NULL AS $column"
                }
                builder.append(expression)
            }
            return builder
        }

        private fun buildAccountProjection(): RecipientAddress? {
            // Two threads may both build the projection; the last set wins, and both results are
            // the same.
            if (accountProjectionRef.get() == null) {
                val builder = RecipientAddress.builder().add("_id", "_id")
                    .add("folderListUri", buildIdUri("uifolders")).add("fullFolderListUri", buildIdUri("uifullfolders"))
                    .add("allFolderListUri", buildIdUri("uiallfolders")).add("name", "displayName")
                    .add("accountManagerName", "emailAddress").add("senderName", "senderName")
                    .add("accountUri", buildIdUri("uiaccount")).add("searchUri", buildIdUri("uisearch")).add("syncStatus", "0")
                    .add("signature", "signature").add("flags", "flags").add("syncLookback", "syncLookback")
                    .add("syncInterval", "syncInterval")
                accountProjectionRef.set(builder.build())
            }
            return accountProjectionRef.get()
        }
    }
}
