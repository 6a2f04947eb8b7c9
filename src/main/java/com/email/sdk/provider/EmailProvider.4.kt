package com.email.sdk.provider

import com.email.sdk.core.CoreConfig
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.ArrayCursorBuilder
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.CursorBuilder
import com.email.sdk.customUtil.sdk.DbQuery
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.db.SQLiteException
import com.email.sdk.db.provider.OperationApplicationException
import com.email.sdk.mail.preferences.Preferences
import com.email.sdk.service.EmailServiceProxy
import com.email.sdk.service.EmailServiceUtils
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.ContentOperationFormatter
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.SyncStatusTracker
import com.email.sdk.utils.Utility
import com.email.sdk.utils.currentTimeMillis
import com.squareup.sqldelight.db.SqlCursor
import formatting.SqlFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex
import operation.ContentOperation
import scheduler.AuthorityChecker

class EmailProvider : IDataProvider {

    private val pendingList = AtomicReference<List<ContentOperation>>(ArrayList()) // 待处理的方案
    private val seenKeys: MutableSet<Any> = HashSet()
    private val attachmentService: AttachmentService = AttachmentServiceImpl()
    private val attachmentService2 = attachmentService
    private val counter = AtomicInteger(-1)
    private val cache: ConcurrentHashMap<Int, Long> = ConcurrentHashMap()
    private val mutex = Mutex()

    private fun hasMailboxFields(values: ContentValues2?): Boolean {
        return values!!.containsKey("displayName") || values.containsKey("parentKey") || values.containsKey("syncInterval") || values.containsKey("uiSyncStatus")
    }

    /**
     * Returns 0 when the message or provider uri can't be resolved, 1 once meeting responses have
     * been attempted (even if sending threw), -1 when no undoable column is being changed, and
     * otherwise the number of rows updated.
     */
    private fun uiUpdateMessage(uri: Uri2, values: ContentValues2?, forceSync: Boolean = false): Int {
        val msg = messageFrom(uri)
        if (msg == null) {
            Logger2.debug(logTag, "uiUpdateMessage msg ==null")
            return 0
        }
        val mailbox = Mailbox.findById(msg.mailboxKey)
        // Uses the synced uri when forceSync is set or the message's mailbox is syncable, and the
        // local-only uri otherwise.
        val baseUri = if (!forceSync && !isSyncable(mailbox)) {
            EmailContent.Message.contentUri
        } else {
            EmailContent.Message.syncedContentUri
        }
        var ourUri = convertToProviderUri(uri, baseUri, true) ?: return 0
        if (uri.getQueryParameter("ids") != null) {
            ourUri = ourUri.buildUpon().appendQueryParameter("ids", uri.getQueryParameter("ids")).build()
        }
        if (values!!.containsKey("respond")) {
            val proxy: EmailServiceProxy? = EmailServiceUtils.getService(mailbox?.accountKey)
            try {
                if (uri.getQueryParameter("ids") != null) {
                    // Every id in the comma list gets the same response value; a missing "respond"
                    // value sends nothing.
                    val ids = Regex(",").split(uri.getQueryParameter("ids")!!, 0).toTypedArray()
                    for (id in ids) {
                        val response = values.getAsInteger("respond") ?: continue
                        proxy?.sendMeetingResponse(id.toLong(), response)
                    }
                } else {
                    val response = values.getAsInteger("respond")
                    if (response != null) {
                        proxy?.sendMeetingResponse(msg.id, response)
                    }
                }
            } catch (e: Exception) {
                Logger2.debug(logTag, "Remote exception while sending meeting response")
            }
            return 1
        }
        val operation = values.getAsString("operation")
        // Spam reports are turned into a plain mailboxKey move before column mapping, so the undo
        // step below captures the message's old mailbox.
        if ("report_spam" == operation) {
            val target = Mailbox.findByType(msg.accountKey, 7)
            values.remove("operation")
            values.put("mailboxKey", target?.id)
        } else if ("report_not_spam" == operation) {
            val target = Mailbox.findByType(msg.accountKey, 0)
            values.remove("operation")
            values.put("mailboxKey", target?.id)
        }
        // Undo values are read from the message as loaded before the update, so replaying them
        // restores the previous state.
        val undoValues = ContentValues2()
        val newValues = mapColumnNames(values)
        for (column in newValues.keySet()) {
            when (column) {
                "mailboxKey" -> undoValues.put("mailboxKey", msg.mailboxKey)
                "flagFavorite" -> undoValues.put("flagFavorite", msg.flagFavorite)
                "flagRead" -> undoValues.put("flagRead", msg.flagRead)
                "flagSeen" -> undoValues.put("flagSeen", msg.flagSeen)
            }
        }
        if (undoValues.size() == 0) {
            return -1
        }
        val suppressUndo = values.getAsBoolean("suppress_undo")
        val undoUri = convertToProviderUri(uri, baseUri, false)
        // Undo is recorded unless suppress_undo is true or no undo uri can be built.
        if ((suppressUndo == null || !suppressUndo) && undoUri != null) {
            recordPendingOp(uri, ContentOperation.newUpdate(undoUri).withValues(undoValues).build())
        }
        val readSelection = if (newValues.containsKey("flagRead")) {
            "flagRead != " + newValues.getAsInteger("flagRead")
        } else {
            null
        }
        // Limits the update to rows whose flags actually change. For example, flagRead=1 with
        // flagSeen=1 gives "flagRead != 1 or flagSeen != 1".
        val selection = if (newValues.containsKey("flagSeen")) {
            (if (readSelection == null) "" else "$readSelection or ") + "flagSeen != " + newValues.getAsInteger("flagSeen")
        } else {
            readSelection
        }
        return update(ourUri.buildUpon().appendQueryParameter("notifyUI", "false").build(), newValues, selection, null)
    }

    private fun hasMessageFields(values: ContentValues2?): Boolean {
        return values!!.containsKey("flagRead") || values.containsKey("mailboxKey") || values.containsKey("flagFavorite") || values.containsKey("snippet") || values.containsKey("flagAttachment") || values.containsKey("flagLoaded")
    }

    private fun markMailboxSeen(mailboxId: String): Int {
        val cv = ContentValues2(1)
        cv.put("flagSeen", 1)
        val selection = "mailboxKey = ?"
        val selectionArgs = arrayOf(mailboxId)
        return messageDatabase.update("Message", cv, selection, Utility.toBindArgs(selectionArgs))
    }

    /**
     * Only the keys of values are used, each parsed as a uri; the values themselves are ignored.
     * The uri needs at least two path segments, because the second one names the filter type.
     */
    private fun applyFilteredUpdate(uri: Uri2, values: ContentValues2?): Int {
        val valueCount = values!!.size()
        val filterType = uri.pathSegments[1]
        val filterUris = arrayOfNulls<Uri2>(valueCount)
        var idx = 0
        for (entry: String in values.keySet()) {
            filterUris[idx++] = Uri2.parse(entry)
        }
        return if (filterType != null) updateUris(filterType, filterUris) else 0
    }

    // Appends a row describing the combined account to the account cursor.
    private fun addCombinedAccountRow(cursor: CursorBuilder) {
        val accountId = Preferences.getInstance().defaultAccountId
        if (Account2.resolveAccountId(accountId) == -1L) {
            return
        }
        val columnNames = cursor.getColumnNames()
        val columnMap: MutableMap<String, Int> = HashMap(columnNames.size)
        for (i in columnNames.indices) {
            columnMap[columnNames[i]] = i
        }
        val row = arrayOfNulls<Any>(columnNames.size)
        if (columnMap.containsKey("_id")) {
            // The same combined-account id that buildVirtualFolderCursor checks for.
            row[columnMap["_id"]!!] = 268435456L
        }
        if (columnMap.containsKey("capabilities")) {
            row[columnMap["capabilities"]!!] = 1589248
        }
        if (columnMap.containsKey("folderListUri")) {
            row[columnMap["folderListUri"]!!] = uiUri("uifolders", "268435456")
        }
        if (columnMap.containsKey("name")) {
            row[columnMap["name"]!!] = "Combined Account"
        }
        if (columnMap.containsKey("accountManagerName")) {
            row[columnMap["accountManagerName"]!!] = "Combined Account"
        }
        if (columnMap.containsKey("type")) {
            row[columnMap["type"]!!] = "unknown"
        }
        if (columnMap.containsKey("accountUri")) {
            row[columnMap["accountUri"]!!] = uiUri("uiaccount", "268435456")
        }
        if (columnMap.containsKey("mimeType")) {
            row[columnMap["mimeType"]!!] = "application/email-ls"
        }
        if (columnMap.containsKey("default_inbox")) {
            row[columnMap["default_inbox"]!!] = uiUri("uifolder", combinedMailboxId(0))
        }
        cursor.addRow(row)
    }

    /**
     * Any SQLite or runtime error while querying counts as the Body table being absent. The cursor
     * is closed on every path.
     */
    private fun hasSubTable(): Boolean {
        var cursor: WarpCursor? = null
        try {
            val count: Int
            try {
                val sql = "select count(*) from sqlite_master where name = 'Body';"
                cursor = messageDatabase.rawQuery(sql, arrayOf("count(*)")) ?: return false
                count = CursorUtils.wrap(cursor).count
            } catch (e: SQLiteException) {
                Logger2.error(logTag, "check table Body is exist or not. $e")
                return false
            } catch (e: RuntimeException) {
                Logger2.error(logTag, "check 2 table Body is exist or not." + e.message)
                return false
            }
            return count >= 1
        } finally {
            cursor?.close()
        }
    }

    private fun buildVirtualFolderCursor(
        accountId: String,
        projection: Array<String>?,
    ): AccountCursor? {
        // A null projection yields a null cursor.
        val cursor: CursorBuilder? = if (projection == null) null else ArrayCursorBuilder(projection)
        if (cursor == null) {
            return null
        }

        // The combined account gets four virtual folders and a real account gets two. Any other
        // non-numeric id throws from toLong.
        if (accountId == "268435456") {
            cursor.addRow(projectionRow(268435456L, 0))
            cursor.addRow(projectionRow(268435456L, 9))
            cursor.addRow(projectionRow(268435456L, 10))
            cursor.addRow(projectionRow(268435456L, 3))
        } else {
            val realId = accountId.toLong()
            cursor.addRow(this.projectionRow(realId, 9))
            cursor.addRow(this.projectionRow(realId, 10))
        }

        return cursor
    }

    private fun populateMessageMove(
        uids: String,
        mailboxId: Long,
    ) {
        // The destination is both dstFolderKey and the mailbox b that supplies its serverId. If
        // that mailbox is missing, no rows are inserted.
        val sql = "insert into %s (messageKey,messageServerId,accountKey,status,srcFolderKey,dstFolderKey,srcFolderServerId,dstFolderServerId) select a._id as messageKey,a.syncServerId as messageServerId,a.accountKey as accountKey,0 as status,a.mailboxKey as srcFolderKey,%d as dstFolderKey,c.serverId as srcFolderServerId,b.serverId as dstFolderServerId from Message a,Mailbox b,Mailbox c  where a._id in (%s) and b._id=%d  and a.mailboxKey=c._id"
        // The ids go through toIdList first, so only numeric values reach the formatted SQL.
        val formatted = SqlFormatter.format(sql, "MessageMove", mailboxId, toIdList(uids), mailboxId)

        messageDatabase.execSQL(formatted)
    }

    /**
     * The last path segment is the mailbox key. The caller must close the returned cursor.
     */
    private fun getMaxEmail(uri: Uri2): SqlCursor {
        val selectionArgs = arrayOf<Any?>(uri.lastPathSegment)
        val query = messageDatabase.selectRaw("select max(_id) from Message where mailboxKey=?", null, *selectionArgs)

        return query
    }

    private fun setSyncInterval(accountId: Long, values: ContentValues2?) {
        // Returns before touching the schedule when syncInterval is missing or the account doesn't
        // exist.
        val minutes = values!!.getAsInteger("syncInterval") ?: return
        val intervalMin = minutes.toInt()
        val account = Account2.findById(accountId) ?: return
        Logger2.debug(logTag, "Setting sync interval for account $accountId to $intervalMin minutes")
        val am = AuthorityChecker
        // The existing periodic sync is always removed first, so an interval of zero or less only
        // cancels syncing.
        am.removePeriodicSync(account, "com.android.email.provider")
        if (!SyncStatusTracker.isSyncScheduled(intervalMin, accountId) && intervalMin > 0) {
            if (CoreConfig.isPeriodicSyncSupported()) {
                // The interval is given in minutes and the period in seconds, e.g. 15 minutes
                // gives 900.
                am.addPeriodicSync(account, "com.android.email.provider", Bundle2.empty(), 60L * intervalMin)
            } else {
                // Without periodic sync support, one account-only sync is requested instead.
                val bundle = Bundle2(1)
                bundle.putBoolean("__account_only__", true)
                SyncDispatcher.requestSync(accountId, bundle)
            }
        }
    }

    private fun prepareMessageStateChange(
        uids: String,
        read: Int, favorite: Int,
    ) {
        // Records each message's old and new read and favorite flags with status 0.
        val sql = "insert into %s (messageKey,messageServerId,accountKey,status,oldFlagRead,newFlagRead,oldFlagFavorite,newFlagFavorite) select _id as messageKey,syncServerId as messageServerId,accountKey as accountKey,0 as status,flagRead as oldFlagRead,%d as newFlagRead,flagFavorite as oldFlagFavorite,%d as newFlagFavorite from Message where _id in (%s)"
        val formatted = SqlFormatter.format(sql, "MessageStateChange", read, favorite, toIdList(uids))
        messageDatabase.execSQL(formatted)
    }

    /**
     * For example, " 3, 5,,7 " gives "3,5,7". A non-numeric entry throws NumberFormatException.
     */
    private fun toIdList(uids: String): String {
        return uids.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString(",") { it.toLong().toString() }
    }

    /**
     * An unknown key counts as expired. Expired entries are removed on lookup.
     */
    private fun isExpired(hashKey: Int): Boolean {
        val expire = cache[hashKey] ?: return true
        val expired = expire < currentTimeMillis()
        if (expired) cache.remove(hashKey)
        return expired
    }

    private fun updateEventsForAccount(
        uri: Uri2,
        values: ContentValues2?,
        where: String?,
        selectionArgs: Array<Any?>?,
    ): Int {
        // A missing or non-numeric last segment leaves the account at 0.
        var account = 0L
        try {
            account = uri.lastPathSegment!!.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The caller's condition is ANDed with a restriction to events of that account's messages.
        var newWhere = where ?: ""
        if (!StringUtils.isEmpty(where)) {
            newWhere += " AND "
        }
        newWhere += "messageKey in( select _id from Message where accountKey = " + account + ")"
        return messageDatabase.update("Event", values, newWhere, selectionArgs)
    }

    /**
     * Only acts when the uri has a "seq" query parameter. A seq higher than the last one seen
     * starts a new list, so only the most recent sequence's operations are kept. A seq equal to or
     * lower than the current one appends. The counter starts at -1, so the first seq of 0 or more
     * always starts a fresh list.
     */
    private fun recordPendingOp(uri: Uri2, operation: ContentOperation) {
        val str = uri.getQueryParameter("seq") ?: return
        val opSeq = str.toInt()
        val currentSeq = counter.get()
        if (opSeq > currentSeq) {
            pendingList.set(ArrayList())
            counter.set(opSeq)
        }

        // Builds a new list and swaps the reference instead of adding in place, so a caller
        // already holding the old list never sees it change.
        val current = pendingList.get() as ArrayList<ContentOperation>
        val newList = ArrayList<ContentOperation>()
        newList.addAll(current)
        newList.add(operation)
        pendingList.set(newList)
    }

    private fun handleSyncResult(bundle: Bundle2?) {
        val mailboxId = bundle!!.getLong("id")
        val status = bundle.getInt("status_code")
        val statusUri = DbQuery.withAppendedId(mailboxUri, mailboxId)
        // Observers are notified before the status is handled, for both branches.
        WpsQueryHandler.notifyChange(statusUri)
        // Status 1 marks the sync as started; any other status stores the result on the mailbox
        // row.
        if (status == 1) {
            SyncStatusTracker.markSyncStarted(mailboxId)
        } else {
            val lastResult = bundle.getInt("result")
            val contentValues = ContentValues2()
            contentValues.put("uiLastSyncResult", lastResult)
            messageDatabase.update("Mailbox", contentValues, ID_SELECTION, arrayOf<Any?>(mailboxId.toString()))
        }
    }

    private fun applyFilterRuleBatch(bundle: Bundle2?) {
        if (bundle == null) return

        val insertCount = bundle.getInt("insert count")
        val conditions = bundle.getString("condition key")
        val ops = bundle.get("content provider operation list") as? List<ContentOperation>
        val rule = FilterRule()
        rule.setId(bundle.getLong("_id"))
        rule.setName(bundle.getString("name"))
        rule.setAccountKey(bundle.getLong("accountKey"))
        rule.setConditionKey(bundle.getString("conditionKey"))
        rule.setLocalMailboxKey(bundle.getLong("localMailboxKey"))
        rule.setOperationType(bundle.getInt("operationType"))

        if (ops == null) return
        val stringBuilder = StringBuilder().append(conditions)
        messageDatabase.transaction {
            try {
                val result = applyBatch(ops)
                // The last insertCount results are treated as the inserts, and their new ids are
                // appended to the condition key.
                val startIndex = result.size - insertCount
                for (i in startIndex until result.size) {
                    if (result[i]!!.uri != null) {
                        stringBuilder.append(ContentOperationFormatter.extractId(result[i]!!.uri.toString())).append(",")
                    }
                }
                val joined = stringBuilder.toString()
                // Drops the trailing comma left by the loop.
                rule.setConditionKey(joined.substring(0, joined.length - 1))
                rule.update(rule.toContentValues())
            } catch (e: OperationApplicationException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Equality and hashing cover authority, account and mailbox, so the class works as a map or
     * set key.
     */
    private inner class AuthorityKey(
        private val mAuthority: String,
        val accountId: Long,
        val mailboxId: Long,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null) {
                return false
            }
            val otherKey = other as AuthorityKey
            return (mailboxId == otherKey.mailboxId && accountId == otherKey.accountId && mAuthority == otherKey.mAuthority)
        }

        override fun hashCode(): Int {
            var result = mAuthority.hashCode()
            // Folds each Long into an Int the same way Long.hashCode does.
            result = result * 31 + (mailboxId xor (mailboxId ushr 32)).toInt()
            result = result * 31 + (accountId xor (accountId ushr 32)).toInt()
            return result
        }

    }

    private class QueryPair(
        private val query: String,
        private val selection: String?,
    ) {
        fun getSelection(): String? {
            return selection
        }

        fun getQuery(): String {
            return query
        }
    }
}
