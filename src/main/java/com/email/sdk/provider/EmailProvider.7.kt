package com.email.sdk.provider

import com.email.sdk.api.SearchKeys
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentUris2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.exchange.adapter.Search
import com.email.sdk.service.EmailServiceProxy
import com.email.sdk.service.EmailServiceStub
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.service.SearchRequest
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.FileStorage
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.TextUtils2
import com.email.sdk.utils.getCurrentTimeMillis
import com.soywiz.klock.Date
import com.soywiz.klock.DateTime
import com.squareup.sqldelight.db.SqlCursor
import textformat.StringFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

class EmailProvider : IDataProvider {

    private val pendingList = AtomicReference<ArrayList<com.email.sdk.provider.EmailProvider.Message>>(ArrayList())

    // Time per event type, set to the current time plus a given offset
    private val timestamps = ConcurrentHashMap<Int, Long>()

    private fun notifyChange(match: Int, uri: Uri2?, operation: String?, values: ContentValues2?) {
        if (uri == null) {
            return
        }
        // For this match only changes of flagSeen are reported
        if (values != null && !values.containsKey("flagSeen") && match == 8192) {
            return
        }
        // A message inserted as already read and seen is not reported
        if (operation == "insert" && values != null && values.containsKey("flagRead")) {
            val flagRead = values.getAsBoolean("flagRead")
            val flagSeen = values.getAsBoolean("flagSeen")
            // Only a message inserted with both flags true is skipped. flagRead true with flagSeen
            // false is still reported.
            if (flagSeen == true && flagRead == true) {
                return
            }
        }
        WpsQueryHandler.notifyChange(uri)
    }


    private fun setSyncFlags(mailbox: Mailbox?, syncType: Int) {
        // A null mailbox throws here, before any sync is requested.
        val id: Long = mailbox?.id!!
        val bundle: Bundle2 = Mailbox.createSyncBundle(id)
        bundle.putBoolean(EmailServiceStub.syncFlagKey, true)
        bundle.putBoolean(EmailServiceStub.syncOptionKey, true)
        bundle.putBoolean("expedited", true)
        // The sync type travels under the delta-count key.
        bundle.putInt("__deltaMessageCount__", syncType)
        bundle.putString("callback_uri", EmailContent.contentUri().toString())
        bundle.putString("callback_method", "sync_status")
        val accountKey = mailbox!!.accountKey
        SyncDispatcher.requestSync(accountKey, bundle)
    }

    // Capability flags of a mailbox, from its type and the account's service
    private fun getMailboxCapabilities(serviceInfo: MailServiceProxy.ServiceInfo?, mailboxType: Int, mailboxId: Long?): Int {
        // Type 8 returns before the service checks, so it never gets 0x200 and is never masked at
        // the end.
        if (mailboxType == 8) {
            return 32
        }
        var capabilities = if (mailboxType != 3) {
            32
        } else {
            0
        }
        if (serviceInfo != null && serviceInfo.offersExtraCapability) {
            capabilities = capabilities or 0x200
        }
        if (mailboxType == 0 || mailboxType == 1 || mailboxType == 6 || mailboxType == 7) {
            capabilities = capabilities or 8
            // 0x4000 is added to these types except for the inbox (type 0) of a POP3 account.
            if (serviceInfo == null || "pop3" != serviceInfo.protocol || mailboxType != 0) {
                capabilities = capabilities or 0x4000
            }
        }
        if (mailboxType == 32) {
            capabilities = capabilities or 0x4000
        }
        if (mailboxType == 6) {
            capabilities = 18472
        }
        if (isSpecialMailbox(mailboxId)) {
            capabilities = capabilities or 0x1000
        }
        // Without folder operations, bits 0x10000, 0x4000 and 8 are cleared. A type 6 mailbox then
        // yields 0x4828 & ~0x14008 = 0x820 (2080). A POP3 inbox (type 0) yields 32 | 8 = 40 with
        // folder operations and 32 without.
        return if (serviceInfo == null || !serviceInfo.offersFolderOperations) {
            capabilities and 0x14008.inv()
        } else {
            capabilities
        }
    }

    /**
     * Builds the selection for the search and filter parameters of the uri, joined with the
     * given selection.
     */
    private fun buildSelection(keys: Set<*>, selection: String?, uri: Uri2): String? {
        var selection = selection
        if (keys.contains("chatkey")) {
            val chatkey = uri.getQueryParameter("chatkey")
            val accountKey = uri.getQueryParameter("accountKey")
            if (!TextUtils2.isEmpty(selection)) {
                selection = StringFormatter.format(" ( %s ) And %s=%s ", selection, "chatkey", sqlLiteral(chatkey))
            } else {
                selection = StringFormatter.format(" %s=%s", "chatkey", sqlLiteral(chatkey))
            }
            if (!TextUtils2.isEmpty(accountKey)) {
                selection += StringFormatter.format(" and %s=%s ", "accountKey", sqlLiteral(accountKey))
            }
        }

        if (keys.contains("fromList")) {
            var fromList: String? = uri.getQueryParameter("fromList")

            //进行‘ 转义
            if (!TextUtils2.isEmpty(fromList)) {
                val regex = Regex("'")
                fromList = fromList!!.replace(regex , "''")
            }

            if (!TextUtils2.isEmpty(selection)) {
                // The column is lower-cased but the value is not, so only a lower-case value can
                // match. The like pattern finds the address inside angle brackets, as in "Name
                // <a@b>", and the equality covers a bare address.
                selection = StringFormatter.format(" ( %s ) And (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') ", selection, "fromList", Utilities.escapeLike(fromList), "fromList", fromList)
            } else {
                selection = StringFormatter.format(" (lower(%s) like '%%<%s>%%' or lower(%s)='%s')", "fromList", Utilities.escapeLike(fromList), "fromList", fromList)
            }
            val accountKey = uri.getQueryParameter("accountKey")
            if (!TextUtils2.isEmpty(accountKey)) {
                selection += StringFormatter.format(" and %s=%s ", "accountKey", sqlLiteral(accountKey))
            }
        }

        if (keys.contains("toList")) {
            var toList = uri.getQueryParameter("toList")
            //进行‘ 转义
            if (!TextUtils2.isEmpty(toList)) {
                val regex = Regex("'")
                toList = toList!!.replace(regex , "''")
            }
            val toListk = Utilities.escapeLike(toList)
            if (!TextUtils2.isEmpty(selection)) {
                // One toList value is matched against toList, ccList and bccList alike.
                selection = StringFormatter.format(" ( %s ) And ((lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') or (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') or (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s'))", selection, "toList", toListk, "toList", toList, "ccList", toListk, "ccList", toList, "bccList", toListk, "bccList", toList)
            } else {
                selection = StringFormatter.format(" ((lower(%s) like '%%<%s>%%' or lower(%s)='%s') or (lower(%s) like '%%<%s>%%' or lower(%s)='%s') or (lower(%s) like '%%<%s>%%' or lower(%s)='%s'))", "toList", toListk, "toList", toList, "ccList", toListk, "ccList", toList, "bccList", toListk, "bccList", toList)
            }
            val accountKey = uri.getQueryParameter("accountKey")
            if (!TextUtils2.isEmpty(accountKey)) {
                selection += StringFormatter.format(" and %s=%s ", "accountKey", sqlLiteral(accountKey))
            }
        }

        if (keys.contains("flagRead")) {
            val flagRead = uri.getQueryParameter("flagRead")
            if (!TextUtils2.isEmpty(selection)) {
                // Any value other than "unread", including an empty or missing one, selects read
                // messages (flagRead=1).
                selection = if (flagRead == "unread") {
                    StringFormatter.format("%s and %s=0 ", selection, "flagRead")
                } else {
                    StringFormatter.format("%s and %s=1 ", selection, "flagRead")
                }
            } else {
                selection = if (flagRead == "unread") {
                    StringFormatter.format(" %s=0 ", "flagRead")
                } else {
                    StringFormatter.format(" %s=1 ", "flagRead")
                }
            }

        }

        if (keys.contains("messageType")) {
            val messageType = uri.getQueryParameter("messageType")
            if (!TextUtils2.isEmpty(selection)) {
                // The primary type maps to 1 and "circular" to 2 or 999. Every other value, empty
                // included, maps to 0.
                selection = if (messageType == EmailContent.EmailMessage.primaryMessageType()) {
                    StringFormatter.format("%s and %s= 1", selection, "messageType")
                } else if (messageType == "circular") {
                    StringFormatter.format("%s and %s in ( 2 , 999 ) ", selection, "messageType")
                } else {
                    StringFormatter.format("%s and %s= 0", selection, "messageType")
                }
            } else {
                selection = if (messageType == EmailContent.EmailMessage.primaryMessageType()) {
                    StringFormatter.format(" %s= 1", "messageType")
                } else if (messageType == "circular") {
                    StringFormatter.format(" %s in ( 2 , 999 ) ", "messageType")
                } else {
                    StringFormatter.format(" %s= 0", "messageType")
                }
            }
            // fromAddress is applied only together with messageType, which guarantees selection is
            // non-empty before " and" is added.
            if (keys.contains("fromAddress")) {
                val fromAddress = uri.getQueryParameter("fromAddress")?.replace("'", "''")
                selection = StringFormatter.format("%s and %s= '%s'", selection, "fromAddress", fromAddress)
            }
        }

        if (keys.contains("searchFilter")) {
            val searchFilter = uri.getQueryParameter("searchFilter")
            val selectKey = uri.getQueryParameter(SearchKeys.searchFieldKey())
            val queryColumns = when (selectKey) {
                "from" -> {
                    arrayOf("fromList", "displayName")
                }
                "to" -> {
                    arrayOf("toList", "ccList", "bccList", "replyToList")
                }
                "subject" -> {
                    arrayOf("rawSubject", "subject")
                }
                else -> {
                    arrayOf("fromList", "toList", "ccList", "bccList", "replyToList", "snippet", "displayName", "rawSubject", "subject", "meetingInfo")
                }
            }
            var seletionURI = ""

            //对seachkey字符进行escape
            var mSearchKey = searchFilter

            if (!TextUtils2.isEmpty(mSearchKey)) {
                // Quotes are doubled before like-escaping. For example, o'b becomes o''b inside
                // the pattern.
                mSearchKey = Utilities.escapeLike(mSearchKey!!.replace("'", "''"))
            }

            val accountKey = uri.getQueryParameter("accountKey")
            for (column in queryColumns) {
                if (!StringUtils.isEmpty(seletionURI)) {
                    seletionURI += " or "
                }
                seletionURI += StringFormatter.format(" %s like '%%%s%%' escape '/' ", column, mSearchKey)
            }

            if (keys.contains("addSearchBoxMessage")) {
                // Every message in the account's type 8 mailbox is OR-ed in, whatever its text.
                // The parentheses added below keep this OR from escaping the earlier conditions.
                seletionURI += StringFormatter.format(" or %s IN ( SELECT _id FROM %s WHERE %s = %s AND %s = %s )", "mailboxKey", "Mailbox", "accountKey", sqlLiteral(accountKey), "type", 8)
            }
            if (!TextUtils2.isEmpty(seletionURI)) {
                selection = if (!TextUtils2.isEmpty(selection)) {
                    StringFormatter.format(" ( %s ) And ( %s ) ", selection, seletionURI)
                } else {
                    StringFormatter.format(" ( %s ) ", seletionURI)
                }
            }
        }

        if (keys.contains("messageKey")) {
            val messageKey = uri.getQueryParameter("messageKey")
            selection = if (!TextUtils2.isEmpty(selection)) {
                StringFormatter.format("%s and %s=%s ", selection, "_id", sqlLiteral(messageKey))
            } else {
                StringFormatter.format(" %s=%s ", "_id", sqlLiteral(messageKey))
            }
        }
        // Returns the given selection unchanged, possibly null, when none of the known keys is
        // present.
        return selection
    }

    // Renders a value as an SQL string literal, or as null when there is no value
    private fun sqlLiteral(value: String?): String {
        // "O'Brien" becomes 'O''Brien'. A null value becomes a bare null, and a comparison such as
        // chatkey=null matches no row in SQL.
        return if (value == null) "null" else "'" + value.replace("'", "''") + "'"
    }

    /**
     * Creates a subquery that selects a column of the FilterCondition rows referenced by
     * conditionKey.
     *
     * @param columnName
     * The column to select
     * @param alias
     * The name given to the result of the subquery
     * @param limit
     * The LIMIT of the subquery
     * @param offset
     * The OFFSET of the subquery
     * @return The SQL for the subquery
     */
    private fun buildSubquery(columnName: String, alias: String, limit: Int, offset: Int): String {
        return "( SELECT " + columnName + " FROM FilterCondition WHERE _id IN(" + EmailProviderDb.buildInClause("conditionKey") + " )" +
                "  LIMIT " + limit + " OFFSET " + offset + ") AS " + alias
    }

    private fun recordTimestamp(eventType: Int, offsetMillis: Long) {
        // A later call for the same event type overwrites the earlier time.
        timestamps.put(eventType, getCurrentTimeMillis() + offsetMillis)
    }

    // Runs the maintenance steps in this order
    private fun runMaintenance() {
        resetCounters()
        fixParentKeys()
        resetObservers()
    }


    /**
     * To reduce I/O costs, we store long bodies in files if they are above a certain threshold,
     * currently 700k. When we store these large bodies in files, we insert the path to the file
     * into the values instead.
     *
     * @param values The values to be written.
     * @param messageId The id of the message the bodies belong to
     * @return the message whose bodies were stored in files, or null
     */

    private fun spillLargeBodies(values: ContentValues2?, messageId: Long): EmailContent.EmailMessage? {
        var message: EmailContent.EmailMessage? = null

        // The message should be stored in a file
        if (values!!.containsKey("htmlContent")) {
            val html: String? = values.getAsString("htmlContent")
            if (html != null) {
                // The threshold counts characters, not bytes. A body of 700000 characters or fewer
                // stays inline.
                if (html.length > 700000) {
                    message = EmailContent.EmailMessage.loadById(messageId)
                    // When the message cannot be loaded, the body stays inline in the values.
                    if (message != null) {
                        if (message.flagTruncated != 1) {
                            markTruncated(messageId, 1)
                        }
                        val filename: String = FileStorage.buildBodyFilePath(message.accountKey, message.mailboxKey, message.serverId, message.timeStamp, true)
                        FileStorage.writeToFile(html, filename)
                        // From here on the values carry the file path instead of the body text.
                        values.putString("htmlContent", filename)
                    }
                }
            }
        }

        if (values.containsKey("textContent")) {
            val text = values.getAsString("textContent")
            if (text != null) {
                if (text.length > 700000) {
                    // The message loaded for the html body is reused rather than loaded twice.
                    if (message == null) {
                        message = EmailContent.EmailMessage.loadById(messageId)
                    }
                    if (message != null) {
                        if (message.flagTruncated != 1) {
                            markTruncated(messageId, 1)
                        }
                        val filename: String = FileStorage.buildBodyFilePath(message.accountKey, message.mailboxKey, message.serverId, message.timeStamp, false)
                        FileStorage.writeToFile(text, filename)
                        values.putString("textContent", filename)
                    }
                }
            }
        }
        // A null result means no body exceeded the threshold or the message was not found.
        return message
    }

    // Stores large bodies in files for the message given by messageKey, if the values have one
    private fun spillLargeBodiesForMessageKey(values: ContentValues2?): EmailContent.EmailMessage? {
        // A null values argument throws here. Without a messageKey nothing is spilled and null is
        // returned.
        val hasMessageKey = values!!.containsKey("messageKey")
        var message: EmailContent.EmailMessage? = null
        if (hasMessageKey) {
            val messageKey = values.getAsNumber("messageKey")
            if (messageKey != null) {
                message = spillLargeBodies(values, messageKey.toLong())
            }
        }
        return message
    }


    /**
     * 此方法添加过滤条件字段。
     *
     * @param keys
     * uri中包含的参数名称
     * @param uri
     * 携带参数的uri
     * @return 如果没有需要添加过滤的字段，将返回空字符串；否则将返回字符串
     */
    private fun buildFilterClause(keys: Set<String>, uri: Uri2): String {
        // Each later key replaces the clause of an earlier one, so only one filter applies, with
        // filterCc over filterMe over filter.
        var filterClause: String? = null

        if (keys.contains("filter")) {
            val flag = uri.getQueryParameter("filter")
            // Only filter=0 produces a clause: unread, or flagCache 3. Any other value adds
            // nothing.
            if ("0" == flag) {
                filterClause = StringFormatter.format(" ( %s=%s OR %s=%d ) ", "flagRead", flag,
                        "flagCache", 3)

            }
        }
         if (keys.contains("filterMe")) {
            val filterMe = uri.getQueryParameter("filterMe")
            filterClause = StringFormatter.format(" %s like '%%%s%%' ", "toList", filterMe?.replace("'", "''"))
            if (!TextUtils2.isEmpty(filterMe) && filterMe == "all") {
                filterClause = buildAccountSelection("toList")
            }
        }
        if (keys.contains("filterCc")) {
            val filterCc = uri.getQueryParameter("filterCc")
            filterClause = StringFormatter.format(" %s like '%%%s%%' ", "ccList", filterCc?.replace("'", "''"))
            if (!TextUtils2.isEmpty(filterCc) && filterCc == "all") {
                filterClause = buildAccountSelection("ccList")
            }
        }

        // The result starts with " and" so it can be appended to an existing condition. For
        // filter=0 it is " and ( flagRead=0 OR flagCache=3 ) ".
        return if (TextUtils2.isEmpty(filterClause)) {
            ""
        } else " and" + filterClause
    }

    fun querySearchMailbox(uri: Uri2, projection: Array<String>?, selection: String?): SqlCursor? {
        // The last path segment must be a numeric account id, otherwise NumberFormatException is
        // thrown.
        val accountId = uri.getLastPathSegment()!!.toLong()
        val searchMailbox = getSearchMailbox(accountId)
        return dispatchQuery(36866, ContentUris2.withAppendedId(Mailbox.contentUri(), searchMailbox.id), projection, selection, false, false)
    }

    fun querySearch(uri: Uri2, projection: Array<String>?, selection: String?): SqlCursor? {
        val keys = uri.getQueryParameterNames()
        // An offset that is not an integer still makes the request fail with
        // NumberFormatException.
        if (keys.contains("offset")) {
            // The offset is only parsed, its value is not used here
            Integer.parseInt(uri.getQueryParameter("offset")!!)
        }
        val isInit = keys.contains("init")
        val startDate: Date? = if (keys.contains("startTime")) {
            DateTime.n(uri.getQueryParameter("startTime")!!.toLong()).date
        } else {
            null
        }
        val searchType = if (keys.contains("searchtype")) uri.getQueryParameter("searchtype") else null
        val requestTime = if (keys.contains("reqTime")) {
            uri.getQueryParameter("reqTime")
        } else {
            null
        }
        val accountId = uri.getLastPathSegment()!!.toLong()
        val sourceMailbox = if (keys.contains("mailboxId")) {
            Mailbox.restoreById(uri.getQueryParameter("mailboxId")!!.toLong())
        } else {
            Mailbox.findByType(accountId, 0)
        }
        // A missing mailbox returns null before the query parameter is checked.
        if (sourceMailbox == null) {
            return null
        }
        val query = uri.getQueryParameter("query")
                ?: throw IllegalArgumentException("No query parameter in search query")
        val searchMailbox: Mailbox = getSearchMailbox(accountId)
        val searchMailboxId = searchMailbox.id
        // A follow-up request keeps the running search. Its query, mailbox and startTime are
        // ignored, and only reqTime is taken over.
        if (currentSearchParams != null && !isInit) {
            // A follow-up request loads the next page of the running search
            val params = currentSearchParams!!
            // Pages are 10 results apart: offset 0, then 10, then 20 on the next follow-ups.
            params.offset = params.offset + 10
            currentSearchParams!!.requestTime = requestTime
        } else {
            currentSearchParams = SearchRequest(sourceMailbox.id, query, searchMailboxId, null, startDate, searchType, requestTime, null)
            Logger2.log(TAG, "deleting existing search results.")
        }
        val protocol = Account2.getProtocol(accountId)
        if ("eas" == protocol) {
            // A limit of -1 means unbounded. Once totalCount reaches the limit, the stored results
            // are returned without another server search.
            if (currentSearchParams!!.limit != -1) {
                val totalCount = currentSearchParams!!.totalCount
                if (totalCount >= currentSearchParams!!.limit) {
                    return dispatchQuery(36866, ContentUris2.withAppendedId(Mailbox.contentUri(), searchMailbox.id), projection, selection, false, true)
                }
            }
            val resultCount = Search.executeSearch(accountId, currentSearchParams!!, searchMailboxId)
            if (isInit) {
                // Only the first request of a search stores totalCount on the search mailbox.
                // Later pages leave it unchanged.
                val values = ContentValues2(1)
                values.putInt("totalCount", resultCount)
                update(ContentUris2.withAppendedId(Mailbox.contentUri(), searchMailboxId), values, null, null)
            } else if (resultCount == 0) {
                // Nothing found: search again from the start, from the search mailbox's time
                currentSearchParams!!.offset = 0
                currentSearchParams!!.startDate = DateTime.n(searchMailbox.syncTime).date
                Search.executeSearch(accountId, currentSearchParams!!, searchMailboxId)
            }
        } else if ("imap".equals(protocol, ignoreCase = true)) {
            // IMAP searches on the server every time and rewrites totalCount on each request. When
            // no proxy is found, the totalCount already in the params is written.
            currentSearchParams!!.searchOnServer = true
            val proxy: EmailServiceProxy? = MailServiceProxy.getServiceProxy(accountId)
            if (proxy != null) {
                proxy.searchMessages(accountId, currentSearchParams, searchMailboxId)
            }
            val totalCount = currentSearchParams!!.totalCount
            val values = ContentValues2(1)
            values.putInt("totalCount", totalCount)
            update(ContentUris2.withAppendedId(Mailbox.contentUri(), searchMailboxId), values, null, null)
        }
        // Protocols other than eas and imap run no search and only query the search mailbox as it
        // is.
        return dispatchQuery(36866, ContentUris2.withAppendedId(Mailbox.contentUri(), searchMailbox.id), projection, selection, false, true)
    }
}
