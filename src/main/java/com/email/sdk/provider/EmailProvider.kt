/*
 * Serves the mail store through URI-addressed query, insert, update, delete, applyBatch and call
 * methods. matchUri turns a URI into a numeric code: its upper bits (code shr 12) choose a table
 * from tableNames, and its exact value chooses a branch. Table URIs read and write rows directly,
 * while ui* URIs build SQL from column maps with appendProjection, including virtual folders whose
 * ids pack an account id and a folder type (encodeId). Writes are followed by change notifications
 * on the uinotifications URIs, and EAS changes also leave MessageMove or MessageStateChange rows
 * and schedule syncs. The companion keeps the shared database, URIs, matcher and running search.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.CursorBuilder
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.mail.preferences.MailPreferences
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.utils.ContactHelper
import com.email.sdk.utils.ICommonMiMailUtil
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.api.Folder2
import com.email.sdk.coroutines.CoroutineContexts
import com.squareup.sqldelight.db.SqlCursor
import stringformat.StringFormatter

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import com.email.sdk.customUtil.sdk.CompositeAccountCursor
import com.email.sdk.api.Attachment
import com.email.sdk.core.FeatureSwitch
import com.email.sdk.core.MailActionHandler
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.db.provider.OperationApplicationException
import com.email.sdk.exchange.service.EasOutboxSyncHandler
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mail.providers.CalendarEventInfo
import com.email.sdk.utility.CalendarUtilities
import com.email.sdk.utils.MailSendFailHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import com.email.sdk.core.CoreConfig
import com.email.sdk.db.SQLiteException
import com.email.sdk.mail.preferences.Preferences
import com.email.sdk.service.EmailServiceProxy
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.SyncStatusTracker
import com.email.sdk.utils.Utility

import batch.BatchOperation
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utils.AccountUtils
import com.email.sdk.utils.TextUtils2
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import com.email.sdk.customUtil.io.AttachmentUri
import com.email.sdk.service.EmailServiceStub
import com.email.sdk.utils.FileStorage
import com.email.sdk.service.SearchRequest
import com.email.sdk.utils.getCurrentTimeMillis
import com.soywiz.klock.Date
import com.soywiz.klock.DateTime
import com.email.sdk.customUtil.sdk.UriMatcher as UriMatcher2
import com.email.sdk.mail.attachment.utils.EmlAttachmentUtils
import com.android.emailcommon.utility.ConversationUtils
import batch.ContentResult
import com.email.sdk.customUtil.sdk.DeviceInfo
import com.email.sdk.mail.internet.MimeUtility
import com.email.sdk.mail.preferences.SendPreferences
import com.email.sdk.customUtil.sdk.CalendarContract
import com.email.sdk.customUtil.sdk.CalendarEntity

import com.email.sdk.utils.RecipientAddress
import com.android.emailcommon.mail.PackedString

import com.email.sdk.customUtil.sdk.CursorWrapper2
import com.email.sdk.mail.Address
import com.email.sdk.mail.providers.Message
import com.email.sdk.mail.providers.MessageInfo
import io.ktor.util.encodeBase64

/**
 * The shared instance comes from getInstance(), and the companion's init has already run initUris,
 * so matchUri works from the first call. Instance state covers undo bookkeeping, delayed syncs and
 * the notification throttle; everything else lives in the companion.
 */
class EmailProvider : IDataProvider {
    /**
     * Receives the attachment id whenever an inserted or updated attachment has flag bits 2 or 4
     * set (flags and 6 not 0).
     */
    interface AttachmentService {
        fun attachmentChanged(attachmentId: Long)
    }
    /**
     * Identifies one delayed sync request by the URI authority, the account and the mailbox of the
     * changed message; update fills mailboxId with the message's mailboxKey. seenKeys holds these
     * keys so that repeated updates inside the delay ask for only one sync.
     */
    inner class AuthorityKey(private val authority: String,val accountId: Long,val mailboxId: Long) {
        /**
         * Two keys are equal when mailbox id, account id and authority all match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null){
                return false}else{
                val key=other as AuthorityKey
                if (mailboxId==key.mailboxId &&accountId == key.accountId&&authority == key.authority){
                    return true}else{
                    return false
                }
            }
        }
        /**
         * Combines the parts as 31 * h + part and folds each Long by xor of its high and low 32
         * bits, as Long.hashCode does. Equal keys therefore hash equally, which the HashSet
         * seenKeys relies on.
         */
        override fun hashCode(): Int {
            var result = authority.hashCode()
            result = 31 * result + (mailboxId xor (mailboxId ushr 32)).toInt()
            result = 31 * result + (accountId xor (accountId ushr 32)).toInt()
            return result
        }
    }

    /**
     * Sequence number of the undo group being collected; it stays -1 until recordPendingOp sees a
     * seq parameter.
     */
    private var counter = AtomicInteger(-1)
    /**
     * Undo operations of the current group. recordPendingOp replaces the whole list instead of
     * changing it, so a list obtained through get() never changes afterwards.
     */
    private val pendingList = AtomicReference<List<BatchOperation>>(ArrayList())
    /** The keys whose delayed sync is queued; delaySync takes each out when it has asked for the sync. */
    internal val seenKeys = HashSet<AuthorityKey>()
    /**
     * The service is told the attachment id when an inserted or updated attachment carries flag
     * bits 2 or 4.
     */
    private val attachmentService: AttachmentService = AttachmentServiceImpl()
    /** Expiry times (ms) by key: recordTimestamp sets them, isExpired reads and drops them. */
    private val cache = ConcurrentHashMap<Int, Long>()
    /**
     * Serialises the delayNotifyConversation coroutines, so the isExpired check and the following
     * recordTimestamp act as one step for each key.
     */
    private val mutex = Mutex()

    /**
     * Copies a mailbox cursor into an in-memory CursorBuilder. readAccountRows rewrites names,
     * capabilities, persistent ids and load-more URIs for each row, and then the source cursor is
     * closed. A null projection returns null. A null cursor gives an empty builder with the
     * projection's columns. accountId selects the protocol whose service info decides the
     * capability and load-more columns.
     */
    private fun requireAccountMatch(cursor: WarpCursor?, accountId: Long?, account_PROJECTION: Array<String>?): AccountCursor? {
        if (account_PROJECTION == null) return null
        val project = CursorBuilder(account_PROJECTION)
        if (cursor != null) {
            try {
                readAccountRows(cursor, project, accountId, account_PROJECTION)
            } finally {
                cursor.close()
            }
        }
        return project
    }

    /**
     * Asks the account's mail service to sync one mailbox at once. The callback_uri and
     * callback_method extras send the service's status reports back into
     * findMailbox("sync_status"), that is, into handleSyncResult. deltaMessageCount is 0 for a
     * plain sync and 10 when refreshMailbox loads more. The !! fails when the account has no
     * service.
     */
    private fun startSyncNow(mailbox: Mailbox, deltaMessageCount: Int) {
        Logger2.d(TAG,"EmailProvider startSyncNow...")
        val extras: Bundle2 = Mailbox.createSyncBundle(mailbox.id)
        extras.putBoolean("expedited", true)
        extras.putInt("__deltaMessageCount__", deltaMessageCount)
        extras.putBoolean("__needRetry__", true)
        extras.putString("callback_uri", EmailContent.contentUri().toString())
        extras.putString("callback_method", "sync_status")
        val proxy = MailServiceProxy.getServiceForAccount(mailbox.accountKey)!!
        proxy.startSync(mailbox.accountKey, mailbox.id, extras)
    }

    /**
     * The last path segment must be a numeric mailbox id; anything else throws
     * NumberFormatException.
     */
    private fun mailboxFromKey(uri: Uri2): Mailbox? {
        return Mailbox.restoreMailboxWithId(uri.lastPathSegment!!.toLong())
    }

    /**
     * Builds the uiaccts list with one row per Account row. Each row is read through
     * buildAccountQuery, so the computed columns (capabilities, default inbox, sync status, type,
     * protocol) are filled in. When more than one account exists, the combined-account row goes
     * first. The bundle's accounts_loaded flag travels with the cursor. A RuntimeException while
     * reading yields null, and the id cursor is closed in every case.
     */
    private fun loadUiAccounts(accounts_PROJECTION: Array<String>?): SqlCursor? {
        val cursor = getMessageDatabase().selectRaw("select _id from Account",arrayOf("_id"),arrayOf())
        var project: CursorBuilder? = null
        try {

            val accountIds=CursorUtils.toAccountCursor(cursor)
            val hasMultipleAccounts=accountIds.getCount() > 1//判断是否有多个账户
            val bundle=Bundle2().also {
                it.putInt("accounts_loaded",1)
            }
            project = if (accounts_PROJECTION != null) CursorBuilder(accounts_PROJECTION,accountIds.getCount(),bundle) else null
            if (hasMultipleAccounts&&project!=null)addCombinedAccountRow(project)
            // A null projection throws here, and the catch below turns that into a null result.
            // The one row array is reused for every account and refilled column by column with
            // string values.
            val rowValues = arrayOfNulls<Any>(accounts_PROJECTION!!.size)
            while (accountIds.moveToNext()) {
                val accountId = accountIds.getString(0) ?: "0"
                // Each account gets its own query so that its id-dependent extras are computed for
                // it; the id is also bound to the WHERE _id=? placeholder.
                val accountCursor = getMessageDatabase().selectRaw(buildAccountQuery(accounts_PROJECTION,accountId),accounts_PROJECTION,arrayOf(accountId))
                try {
                    if (CursorUtils.moveToNext(accountCursor)) {
                        for (column in accounts_PROJECTION.indices) {
                            rowValues[column] = accountCursor.getString(column)
                        }
                        project?.addRow(rowValues)
                    }
                } finally {
                    accountCursor.close()
                }
            }
        }catch (e: RuntimeException) {
            e.printStackTrace()
            Logger2.d(TAG,"uiAccounts exception : ${e.message}")
            return null
        }finally {
            cursor.close()
        }
        return project
    }

    /**
     * Returns the account's mailbox of the given type, creating and saving a system mailbox when
     * none exists; save_message uses this with type 3.
     */
    private fun findOrCreateMailbox(accountId: Long, mailboxType: Int): Mailbox? {
        var mailbox = Mailbox.restoreMailboxOfType(accountId, mailboxType)
        if (mailbox == null) {
            mailbox = getOrCreateMailbox(accountId, mailboxType)
        }
        return mailbox
    }

    /**
     * Runs when the combined inbox is refreshed: it starts an immediate sync for every type-0
     * mailbox of all accounts and returns no cursor.
     */
    private fun loadSyncMailboxes(): SqlCursor? {
        val cursor = query(Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION, "type = 0", null, null)!!
        try {
            while (CursorUtils.moveToNext(cursor)) {
                startMailboxSync(Mailbox(cursor), 0)
            }
        } finally {
            cursor.close()
        }
        return null
    }

    /**
     * Number of messages in the mailbox named by the last segment (mailboxCount/#), as one row
     * with one column.
     */
    private fun countMessages(uri: Uri2): SqlCursor?{
        return getMessageDatabase().selectRaw("select count(*) from Message where mailboxKey=?",null, arrayOf(uri.lastPathSegment))
    }

    /**
     * Removes the account completely: deleteAccountData with all=true, then its preferences and
     * contacts, then the notifications. Returns 1 on success and 0 when anything throws. A missing
     * account makes the !! on its address throw, so that case also ends as 0.
     */
    private fun deleteAccount(uri: Uri2): Int {
        val accountId = uri.lastPathSegment!!.toLong()
        try {
            val account_j = Account2.restoreAccountWithId(accountId)
            deleteAccountData(account_j, true)
            MailPreferences.getInstance().clearAccount(account_j?.emailAddress!!)
            ContactHelper.deleteContactsByAccount(account_j?.emailAddress!!)
            notifyAccountChange(accountId)
            return 1

        } catch (e: Exception) {
            Logger2.d(TAG,"Exception while deleting account $e")
        }
        return 0
    }

    /**
     * Restores the message whose id is the last path segment; a non-numeric segment throws.
     */
    private fun messageFromKey(uri: Uri2): EmailContent.EmailMessage ?{
        return EmailContent.EmailMessage.restoreWithId(uri.lastPathSegment!!.toLong())
    }

    /**
     * Handles uiaccountdata/#. It wipes the account's mailboxes and large bodies but keeps the
     * Account row (deleteAccountData with all=false clears syncKey), then notifies and requests a
     * full resync. Always returns 1.
     */
    private fun removeMailbox(uri: Uri2): Int{
        val accountId = uri.lastPathSegment!!.toLong()
        deleteAccountData(Account2.restoreAccountWithId(accountId), false)
        notifyAccountChange(accountId)
        startSync(accountId, false)
        return 1
    }

    /**
     * Appends one row that copies each column as a string. The only exception is the name column
     * (folderTypeIdx): its text goes through Folder2.folderName together with the integer in the
     * type column (rawFolderType). With folderTypeIdx -1, no column is rewritten.
     */
    private fun fillRow(
        builder: CursorBuilder,
        columnCount: Int,
        cursor: AccountCursor,
        folderTypeIdx: Int,
        rawFolderType: Int
    ): CursorBuilder {
        var i = 0
        val row = builder.newRow()
        while (i < columnCount) {
            if (folderTypeIdx == i) {
                val sendFolderProject = cursor.getInt(rawFolderType)!!
                row.add(Folder2.folderName(sendFolderProject, cursor.getString(i)))
            } else {
                row.add(cursor.getString(i))
            }
            i++
        }
        return builder
    }

    /**
     * Deleting from an ordinary mailbox is a move to the account's trash, done through
     * uiUpdateMessage. Deleting from trash, drafts or outbox removes rows for real. The hard
     * delete first copies the rows, both the pending Message_Updates copy and the Message row,
     * into Message_Deletes. It then drops them from Message_Updates and Message, so
     * Message_Deletes keeps a copy of every deleted row. Returns the number of rows changed or
     * deleted.
     */
    private fun uiDeleteMessage(uri: Uri2): Int{
        var deletedCount = 0
        val message=messageFromKey(uri) ?: return 0
        val mailbox = Mailbox.restoreMailboxWithId(message.mailboxKey)
        if (mailbox == null)return 0
        if (mailbox.type != Mailbox.TYPE_TRASH && mailbox.type != Mailbox.TYPE_DRAFTS && mailbox.type != Mailbox.TYPE_OUTBOX) {
            val last_mailbox: Mailbox? = Mailbox.restoreMailboxOfType(message.accountKey, Mailbox.TYPE_TRASH)
            val values = ContentValues2()
            // When the account has no trash mailbox, the new key is null.
            values.putLong("mailboxKey", if(last_mailbox!=null) last_mailbox.id else null)
            removeInvalidMailboxKey(values, message)
            // forceSync=true makes uiUpdateMessage write through SYNCED_CONTENT_URI whatever the
            // mailbox's service setting is.
            val n = uiUpdateMessage(uri, values, true)
            notifyMessageUris(mailbox.id, mailbox.accountKey, true)
            clearMessageState(arrayOf(message.id.toString()), message)
            syncMessageMove(values, message.accountKey, message.serverId)
            return n
        }
        return try {
            val ids : Array<String>?
            val inCpt : String
            // The ids parameter deletes several messages at once (for example ids=3,4,5); without
            // it only the message from the path is deleted.
            if(uri.getQueryParameter("ids") != null){
                val idsStr = uri.getQueryParameter("ids")!!
                ids =Regex(",").split(idsStr, 0).toTypedArray<String>()
                // Only numeric ids are put into the statements below
                inCpt = ids.joinToString(",") { it.trim().toLong().toString() }
            }else{
                ids = null
                inCpt = message.id.toString()
            }
            // insert or replace leaves one row per _id in Message_Deletes even when an id appears
            // in both Message_Updates and Message.
            getMessageDatabase().execSql(StringFormatter.format("insert or replace into Message_Deletes select * from (select * from Message_Updates where  _id in (%s) union all select * from Message where _id in (%s) )", inCpt, inCpt))
            getMessageDatabase().execSql("delete from Message_Updates where _id in($inCpt)")
            deletedCount = getMessageDatabase().delete("Message","_id in ($inCpt)",null)
            // The per-message file cleanup runs only for the ids form, and only when at least one
            // row was deleted.
            if (ids != null && 0 < deletedCount) {
                clearMessageState(ids, message)
            }
            notifyMessageUris(mailbox.id, mailbox.accountKey, false)
            notifyUriWithSuffix(cachedFolder, null)
            notifyMailboxMessage(mailbox.id, mailbox.accountKey, true)
            deletedCount
        } catch (e: Exception) {
            Logger2.e(TAG,"uiDeleteMessage Exception:$e")
            deletedCount
        }
    }

    /** In the background, each message's attachment files and spilled bodies are deleted (UiDeleteMessage). */
    private fun clearMessageState(ids: Array<String>, message: EmailContent.EmailMessage) {
        CoroutineContexts.scope().launch(Dispatchers.IO) {
            com.email.sdk.provider.uiDeleteMessage(ids, message, this@EmailProvider)
        }
    }

    /** A message the server already holds (it has a server id) reaches its new folder there with the account's next sync. */
    private fun syncMessageMove(values: ContentValues2, accountId: Long, serverId: String?) {
        if (!StringUtils.isEmpty(serverId) && values.containsKey("mailboxKey")) {
            startSync(accountId, false)
        }
    }

    /**
     * Builds a one-row cursor for a virtual folder id. The id is split back into the account id
     * (upper 32 bits) and the type (low 4 bits), which are passed to folderRowValues.
     */
    private fun buildUiFolderRow(folderId: Long): AccountCursor {
        val builder: CursorBuilder = CursorBuilder(Projection.folderProjection(), 1)
        builder.addRow(folderRowValues(extractAccountId(folderId), extractType(folderId)))
        return builder
    }

    /**
     * Lists an account's filter rules, newest first. Each row also carries the type and content of
     * the rule's first and second condition (firsttype, firstcontent, secondtype, secondcontent).
     * buildSubquery picks conditions from the ids in conditionKey by LIMIT/OFFSET: offset 0 for
     * the first and offset 1 for the second. A scalar subquery yields its first row, so a missing
     * second condition gives NULL.
     */
    private fun filterRuleQuery(accountId: String?): WarpCursor?{
        var where =
            "SELECT _id,name,${buildSubquery(
                "type",
                "firsttype",
                0 +1,
                0
            )},${buildSubquery("content", "firstcontent", 0 +1, 0)},${buildSubquery(
                "type",
                "secondtype",
                0 +2,
                0 +1
            )},${buildSubquery("content", "secondcontent", 0 +2, 0 +1)} FROM FilterRule WHERE accountKey = ? ORDER BY _id DESC"
        return getMessageDatabase().selectRaw(where, null,arrayOf(accountId))
    }

    /**
     * Fills fixed column positions of Projection.folderProjection() for a virtual folder: the
     * packed id, the folder, list and refresh URIs built from it, a name from Folder2 and the
     * account id. Some types also get a message URI with a selection. Example: account 5, type 10
     * gives id encodeId(5, 10) = 21474836490 and URIs ending in /21474836490. Positions not set
     * here stay null.
     */
    private fun folderRowValues(accountId: Long, type: Int): Array<Any?> {
        val folderId = encodeId(accountId, type)
        val uiLvIdStr = folderId.toString()
        val values=arrayOfNulls<Any?>(Projection.folderProjection().size)

            values[0] = folderId
            values[2] = buildUri("uifolder", uiLvIdStr)
            values[3] = Folder2.folderName(Folder2.uiType(type), "")
            values[4] = 0
            if (type != Mailbox.TYPE_DRAFTS) {
                // Every type except drafts gets 4128 and drafts get 4096; the two values differ
                // only in the 32 bit.
                values[5] = 4128
            } else {
                values[5] = 4096
            }
            values[6] = buildUri("uimessages", uiLvIdStr)
            values[11] = buildUri("uirefresh", uiLvIdStr)
            values[18] = accountId
            val uiLvIdStr2 = accountId.toString()
            var argCpt: Array<String>? = null
            var where = ""
            when (type) {
                Mailbox.TYPE_INBOX -> {
                    // 268435456 is the combined account's id (see addCombinedAccountRow). Only the
                    // combined inbox gets an unread-message selection URI.
                    if (accountId == 268435456L) {
                        values[9] = EmailContent.uriWithSelection(
                            EmailContent.EmailMessage.CONTENT_URI,
                            "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type = 1) AND flagRead=0",
                            null
                        )
                        // Across these branches, position 14 receives 2, 4, 128 or 2048. These are
                        // the numbers defaultSelection gives real mailboxes of types 0, 3, 9 and
                        // 10.
                        values[14] = 2
                    }
                }
                Mailbox.TYPE_DRAFTS -> {
                    where =
                        "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=" + 3 + ") "
                    values[10] = EmailContent.uriWithSelection(EmailContent.EmailMessage.CONTENT_URI, where, null)
                    values[14] = 4
                }
                Mailbox.TYPE_STARRED -> {
                    if (accountId == 268435456L) {
                        where =
                            "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1) AND "
                    } else {
                        // A single account's starred folder binds its account id as the selection
                        // argument; the combined one has no account filter.
                        argCpt = arrayOf(uiLvIdStr2)
                        where =
                            "accountKey= ? AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1) AND "
                    }
                    values[9] = EmailContent.uriWithSelection(
                        EmailContent.EmailMessage.CONTENT_URI,
                        where + "flagRead=0 AND flagFavorite =1",
                        argCpt
                    )
                    values[14] = 128
                }
                // Type 10 lists unread mail in type 0 and type 1 mailboxes. It is limited to the
                // account unless the account is the combined one.
                10 -> {
                    if (accountId != 268435456L) {
                        argCpt = arrayOf(uiLvIdStr2)
                        where =
                            "accountKey= ? AND "
                    }
                    values[9] = EmailContent.uriWithSelection(
                        EmailContent.EmailMessage.CONTENT_URI,
                        where + "flagRead=0 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1)",
                        argCpt
                    )
                    values[14] = 2048
                }
            }
        return values
    }

    /**
     * Serves uiloadmore/#. For the search mailbox it advances the running search by one page of 10
     * and runs it again in the background. For any other mailbox it starts a sync that asks for 10
     * more messages. currentSearchParams must be set when the mailbox is the search one. No cursor
     * is returned.
     */
    private fun refreshMailbox(mailbox: Mailbox?): SqlCursor? {
        if (mailbox == null) {
            return null
        }
        if (mailbox.type == Mailbox.TYPE_SEARCH) {
            val searchParams = currentSearchParams!!
            searchParams.offset = searchParams.offset + 10
            runSearchQuery(mailbox.accountKey,mailbox.id)
        } else {
            startMailboxSync(mailbox, 10)
        }
        return null
    }

    /**
     * Called after inserting a message whose flags had bit 0x4000000. It finds the account's
     * receive protocol through the message, account and HostAuth join. EAS accounts get a
     * MessageStateChange row marking the message read; others get a Message_Updates row. A failed
     * lookup counts as not EAS.
     */
    private fun handleBccMySelf(values: ContentValues2, messageId: Long){
        val cursor = getMessageDatabase().selectRaw("SELECT h.protocol, m.mailboxKey, a._id, chatkey FROM Message AS m INNER JOIN Account AS a ON m.accountKey=a._id INNER JOIN HostAuth AS h ON a.hostAuthKeyRecv=h._id WHERE m._id=?", bindArgs = arrayOf("" + messageId))
        var bccMySelf = false
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                    bccMySelf = "eas" == cursor.getString(0)
                }
        }catch (e: RuntimeException) {
            Logger2.d(TAG,"handleBccMySelfMessage exception : ${e.message}")
        }finally {
            cursor.close()
        }
        recordMessageUpdate(values, bccMySelf, messageId)
    }

    /**
     * Registers a callback with SyncStatusTracker before starting, so the result is stored when
     * the sync ends: uiSyncStatus returns to 0, uiLastSyncResult gets the result, and the folder
     * notifiers fire. A null mailbox does nothing. Always returns null.
     */
    private fun startMailboxSync(mailbox: Mailbox?, deltaMessageCount: Int): SqlCursor?{
        if (mailbox != null) {
            SyncStatusTracker.registerCallback(mailbox.id, object : ICommonMiMailUtil.Callback {
                override fun onEvent(mailboxId: Long, result: Int) {
                    val update = ContentValues2()
                    update.putInt("uiSyncStatus", 0)
                    update.putInt("uiLastSyncResult", result)
                    getMessageDatabase().update("Mailbox", update, "_id=?", arrayOf(mailboxId))
                    notifyMessageUris(mailbox.id, mailbox.accountKey, false)
                }
            })

            startSyncNow(mailbox, deltaMessageCount)
        }
        return null
    }







    // Moves the message into the account's mailbox of type 7 when flagTop is set to -1.
    private fun updateMailboxKey(
        tableName: String, updates: ContentValues2?, accountKey: Long?, messageId: Long?,
        messageFlags: Int?
    ) {
        if (accountKey == null) {
            return
        }


        // messageFlags carries the mailbox type, because insert passes the target mailbox's type.
        // A flagTop of -1 moves the message unless that type is 3, 4, 6, 7 or 8; a null type does
        // not block the move.
        if (updates!!.getAsInteger("flagTop") == -1 && (messageFlags == null || messageFlags != 3) && (messageFlags == null || messageFlags != 4) && (messageFlags == null || messageFlags != 7) && (messageFlags == null || messageFlags != 8) && (messageFlags == null || messageFlags != 6)) {
            var isEas = false

            // The protocol decides how the move is recorded for sync: EAS writes a MessageMove
            // row, and other protocols copy the row into Message_Updates.
            val hostCursor = getMessageDatabase().selectRaw("SELECT h.protocol, m.mailboxKey, a._id, chatkey FROM Message AS m INNER JOIN Account AS a ON m.accountKey=a._id INNER JOIN HostAuth AS h ON a.hostAuthKeyRecv=h._id WHERE m._id=?", bindArgs = arrayOf<Any?>(messageId.toString()))
            try {

                try {
                    if (hostCursor.moveToFirst()) {
                        isEas = "eas" == hostCursor.getString(0)
                    }
                }catch (e:RuntimeException){
                    Logger2.d(TAG, "handleInsertMessageInBlackList exception : "+e.message)
                }

            } finally {
                hostCursor.close()
            }

            // The account's junk mailbox is created through getOrCreateMailbox with type 7 when it
            // is missing.
            var newA = Mailbox.restoreMailboxOfType(accountKey, Mailbox.TYPE_JUNK)

            if (null == newA){
                newA = getOrCreateMailbox(accountKey, 7)
            }


                val subEntiy = "update $tableName set mailboxKey="+newA.id+" where _id="+messageId
                // The move is recorded before the row changes, so the copy or the MessageMove row
                // still sees the old mailboxKey as its source.
                insertUpdates(getMessageDatabase(), isEas, newA.id,messageId.toString())
                getMessageDatabase().execSql(subEntiy)


        }
    }


    /**
     * Serves uifolders/#, an account's folder list. The virtual rows from buildVirtualFolderCursor
     * come first. For a real account, its mailboxes are appended in a CompositeAccountCursor,
     * sorted by buildSortedMailboxQuery and rewritten by requireAccountMatch. Each cursor is
     * registered on accountFoldersNotifierUri/<id>, the URI that notifyAccountChange and the
     * message notifiers fire.
     */
    private fun queryMessages(query: Uri2, projection: Array<String>?): SqlCursor? {
        // Path segment 1 is the account id; the combined account uses 268435456.
        val accountId = query.getPathSegments()[1] as String? ?: "0"
        val notifyUri = accountFoldersNotifierUri!!.buildUpon().appendEncodedPath(accountId).build()

        var accountCursor: AccountCursor? = buildVirtualFolderCursor(accountId, projection)
        accountCursor?.let {
            CursorUtils.setNotificationUri(it, query, notifyUri)
        }
        // 268435456 is answered by the account cursor alone
        if (accountId != "268435456") {
            val retCursor = getMessageDatabase().selectRaw(buildSortedMailboxQuery(projection), projection, arrayOf<Any?>(accountId))
            val accountCursor2 = requireAccountMatch(retCursor, accountId.toLong(), projection)
            CursorUtils.setNotificationUri(retCursor, query, notifyUri)
            // When CursorUtils.isNull reports the rewritten mailbox cursor as null, only the
            // virtual rows are returned.
            val accountCursors: Array<AccountCursor?> = if (CursorUtils.isNull(accountCursor2)) arrayOf(accountCursor) else arrayOf(accountCursor, accountCursor2)
            accountCursor = CompositeAccountCursor(accountCursors)
            CursorUtils.setNotificationUri(accountCursor, query, notifyUri)
        }

        return accountCursor
    }

    /**
     * Sends the notifications for an update of one message. update's message codes 8193 and 8194
     * pass the account id and the message's mailboxKey, both read before the write. Conversation
     * and folder notifiers fire only when a list-relevant column changed and notifyUI is not
     * false. uiUpdateMessage sets notifyUI=false on its own call.
     */
    private fun notifyChange(uri: Uri2, accountKey: Long?, mailboxKey: Long?, updates: ContentValues2?) {
        // resetAll is skipped only when is_uiprovider is true. notifyUriWithId defaults to true, so an
        // absent parameter still notifies.
        if (!uri.getBooleanQueryParameter("is_uiprovider", false)) {
            notifyMessageById(uri)
        }

        if (uri.getBooleanQueryParameter("notifyUI", true) && hasMessageFields(updates) && accountKey != null && mailboxKey != null) {
            // A change of mailboxKey notifies the destination as the main mailbox and the old one
            // separately. For example, a move from mailbox 12 to 7 refreshes both lists.
            val messageMailboxId: Long = if (updates!!.containsKey("mailboxKey"))
                updates.getAsLong("mailboxKey")!!
            else mailboxKey
            notifyConversationChange(
                    messageMailboxId, mailboxKey, accountKey, true, updates)
        }
    }

    /**
     * Serves the ui* query codes. Each branch builds or runs its own SQL, and the result is then
     * registered on a notifier URI so that later writes reload it. Path segment 1 is read as
     * accountId, but depending on the branch it is a mailbox, folder, message, attachment or
     * account id. uiQuery limits message lists to unseen, unread rows, and skipNotify leaves the
     * list unregistered. A null cursor from any branch ends as null.
     */
    private fun dispatchQueryHandler(id: Int, uri: Uri2, projection: Array<String>?, selection: String?, uiQuery: Boolean, skipNotify: Boolean): SqlCursor? {
        val pathSegments = uri.getPathSegments()
        val accountId = pathSegments[1] as String? ?: "0"
        val cursor: AccountCursor?
        val notifyUri: Uri2?
        when(id){
            // Serves uisubfolders/#, the children of a mailbox (segment 1 is the parent mailbox
            // id). The rows are registered on the folder list of the parent's account.
            36865 -> {
                val accountCursor = getMessageDatabase().selectRaw(buildChildMailboxQuery(projection), projection, arrayOf<Any?>(accountId))
                if (CursorUtils.isNull(accountCursor)) {
                    return null
                }
                val accountKey = Mailbox.getAccountIdForMailbox(accountId)
                cursor = requireAccountMatch(accountCursor, accountKey, projection)
                notifyUri = Uri2.withAppendedId(accountFoldersNotifierUri!!, accountKey)
            }

            // Serves uimessages/#, the message list of a real or virtual mailbox, shaped by query
            // parameters. buildSelection handles chatkey, fromList, toList, flagRead, messageType,
            // searchFilter and messageKey; buildFilterClause handles filter, filterMe and
            // filterCc; limit sets the row cap. Virtual ids go to queryVirtualMailbox and real
            // ones to buildMessageListQuery, and both cursors are wrapped in MessageCursor.
            36866 -> {
                val mailboxId = accountId.toLong()
                // A virtual (combined) folder has no row of its own: it is answered below from its id.
                val folder: Mailbox = Mailbox.restoreMailboxWithId(mailboxId)
                    ?: if (isValidId(mailboxId)) Mailbox() else return if (projection != null) CursorBuilder(projection) else null
                val queryNames = uri.getQueryParameterNames()
                val hasMessageKey = queryNames.contains("messageKey")
                val filterSelection = buildSelection(queryNames, selection, uri)
                val searchSelection = buildFilterClause(queryNames, uri)
                val limitParam = uri.getQueryParameter("limit")
                // Without a limit parameter, -1 is passed and buildMessageListQuery uses its cap
                // of 1500 rows; a non-numeric limit throws.
                val limit = if (limitParam != null) limitParam.toInt() else -1
                val messageCursor: AccountCursor?
                if (isValidId(mailboxId)) {
                    val type = extractType(mailboxId)
                    // Conversation grouping is off for outbox and drafts virtual folders even when
                    // threading is on.
                    val isSpecialType = type == Mailbox.TYPE_OUTBOX || type == Mailbox.TYPE_DRAFTS
                    messageCursor = queryVirtualMailbox(
                        projection, mailboxId, uiQuery, searchSelection, filterSelection,
                        MailPreferences.getInstance().isThreadEnabled() && !isSpecialType,
                        MailPreferences.getInstance().isPreviewEnabled()
                    )
                } else {
                    val isSearch: Boolean
                    val addSearchBox: Boolean
                    val isSpecialFolder: Boolean
                    // A searchFilter parameter marks the list as a search. combinedView in
                    // buildMessageListQuery then reads the type 0, 1 and 5 mailboxes of the
                    // folder's account plus the mailbox itself, and also type 8 mailboxes when
                    // addSearchBoxMessage is present.
                    if (queryNames.contains("searchFilter")) {
                        isSearch = true
                        addSearchBox = queryNames.contains("addSearchBoxMessage")
                        isSpecialFolder = false
                    } else {
                        isSpecialFolder = folder.isDrafts() || folder.isOutbox()
                        isSearch = false
                        addSearchBox = false
                    }
                    // Grouping is also off for the search mailbox, recognised by the
                    // __search_mailbox__ serverId prefix that getSearchMailbox sets. Previews are
                    // split off everywhere except trash. folder.type == 32 selects the
                    // local-mailbox form, which matches messages through localMailboxKey.
                    messageCursor = getMessageDatabase().selectRaw(
                        buildMessageListQuery(
                            projection, searchSelection, filterSelection, uiQuery,
                            MailPreferences.getInstance().isThreadEnabled() && !isSpecialFolder
                                    && folder.serverId?.startsWith("__search_mailbox__") != true,
                            !folder.isTrash() && MailPreferences.getInstance().isPreviewEnabled(),
                            isSearch, accountId.toLong(), folder.accountKey, addSearchBox, limit,
                            folder.type == 32, hasMessageKey
                        ), projection, null
                    )
                }
                // A search list registers on searchResultUri. Other lists register on
                // messageListNotifierUri/<mailbox id>, the URI that notifyMailboxChange and
                // notifyMessageUris fire.
                notifyUri = if (!skipNotify) {
                    if (uri.getQueryParameter("searchFilter") != null) {
                        searchResultUri
                    } else {
                        messageListNotifierUri!!.buildUpon().appendPath(accountId).build()
                    }
                } else {
                    null
                }
                if (CursorUtils.isNull(messageCursor)) {
                    return null
                }
                cursor = MessageCursor(messageCursor, mailboxId)
            }

            // Serves uimessage/#, one message with its body columns. When the message has
            // attachments, their JSON is bound to the '@?' placeholder ahead of the message id
            // (see buildMessageQuery).
            36867 -> {
                val messageQuery = buildMessageQuery(projection, accountId)
                val query = messageQuery.query
                val selectionArg = messageQuery.selection
                cursor = if (selectionArg != null) {
                    getMessageDatabase().selectRaw(query, projection, arrayOf<Any?>(selectionArg, accountId))
                } else {
                    getMessageDatabase().selectRaw(query, projection, arrayOf<Any?>(accountId))
                }
                notifyUri = messageUri!!.buildUpon().appendPath(accountId).build()
            }

            36870 -> {
                val mailboxId = accountId.toLong()
                if (!isValidId(mailboxId)) {
                    val folderCursor: AccountCursor
                    try {
                        folderCursor = getMessageDatabase().selectRaw(buildMailboxQuery(projection, accountId), projection, arrayOf<Any?>(accountId))
                    } catch (e: RuntimeException) {
                        Logger2.d(TAG, "uiQuery 2 cursor getCount e : " + e.message)
                        return null
                    }
                    // Finds the positions of the name and type columns so that fillRow can rewrite
                    // names; the loop stops once both are found. The projection must not be null
                    // here.
                    val columns = projection!!
                    var nameIndex = -1
                    var typeIndex = -1
                    for (index in columns.indices) {
                        val column = columns[index]
                        if (column == "name") {
                            nameIndex = index
                        } else if (column == "type") {
                            typeIndex = index
                        }
                        if (nameIndex != -1 && typeIndex != -1) {
                            break
                        }
                    }
                    if (folderCursor.moveToFirst()) {
                        // The do-while copies the row that moveToFirst already positioned and
                        // every row after it. The source cursor is closed only on this path; an
                        // empty cursor is returned as it is.
                        cursor = CursorBuilder(columns).also { builder -> do { fillRow(builder, columns.size, folderCursor, nameIndex, typeIndex) } while (folderCursor.moveToNext()) }
                        folderCursor.close()
                    } else {
                        cursor = folderCursor
                    }
                } else {
                    cursor = buildUiFolderRow(mailboxId)
                }
                notifyUri = folderNotifierUri!!.buildUpon().appendPath(accountId).build()
            }

            36871 -> {
                // 268435456 is filled in memory instead of being read from the database
                if (accountId == "268435456" && projection != null) {
                    val combinedCursor = CursorBuilder(projection, 1)
                    cursor = combinedCursor
                    addCombinedAccountRow(combinedCursor)
                } else {
                    cursor = getMessageDatabase().selectRaw(buildAccountQuery(projection, accountId), projection, arrayOf<Any?>(accountId))
                }
                // The account row registers on accountNotifierUri/<id>, the URI that
                // notifyAccountChange fires.
                notifyUri = accountNotifierUri!!.buildUpon().appendPath(accountId).build()
            }

            // Serves uiattachments/#, the attachments of a message (segment 1 is the message id).
            // Repeated contentType parameters can limit the result to those mime type prefixes.
            36873 -> {
                val contentTypes = uri.getQueryParameters("contentType")
                cursor = getMessageDatabase().selectRaw(buildAttachmentQuery(projection, contentTypes, selection), projection, arrayOf<Any?>(accountId))
                if (CursorUtils.isNull(cursor)) {
                    return null
                }
                notifyUri = attachmentUri!!.buildUpon().appendPath(accountId).build()
            }

            // Serves uiattachment/#, a single attachment by id, registered on
            // attachmentNotifierUri/<id>.
            36874 -> {
                cursor = getMessageDatabase().selectRaw(buildAttachmentQuery(projection, accountId), projection, arrayOf<Any?>(accountId))
                notifyUri = attachmentNotifierUri!!.buildUpon().appendPath(accountId).build()
            }

            // Serves uiconversation/#, one message row in list form. Nothing is registered for
            // notifications.
            36878 -> {
                cursor = getMessageDatabase().selectRaw(buildMessageByIdQuery(projection), projection, arrayOf<Any?>(accountId))
                notifyUri = null
            }

            // Serves uirecentfolders/#: top-level mailboxes with a lastTouchedTime, newest first.
            // That time is set through applyFilteredUpdate.
            36879 -> {
                cursor = getMessageDatabase().selectRaw(buildRecentMailboxQuery(projection), projection, arrayOf<Any?>(accountId))
                notifyUri = folderDetailUri!!.buildUpon().appendPath(accountId).build()
            }

            // Serves uifullfolders/#: all of an account's mailboxes in the fixed type order of
            // buildSortedMailboxQuery, rewritten by requireAccountMatch.
            36881 -> {
                val accountCursor = getMessageDatabase().selectRaw(buildSortedMailboxQuery(projection), projection, arrayOf<Any?>(accountId))
                if (CursorUtils.isNull(accountCursor)) {
                    return null
                }
                cursor = requireAccountMatch(accountCursor, accountId.toLong(), projection)
                notifyUri = accountFoldersNotifierUri!!.buildUpon().appendEncodedPath(accountId).build()
            }

            // Serves uiallfolders/#: the account's mailboxes sorted by name (type 32 left out),
            // followed by the virtual folders. Unlike uifolders, the real rows come first, and
            // they skip requireAccountMatch, so names and capabilities stay as the SQL returns
            // them.
            36882 -> {
                notifyUri = accountFoldersNotifierUri!!.buildUpon().appendEncodedPath(accountId).build()
                var accountCursor: AccountCursor? = buildVirtualFolderCursor(accountId, projection)
                if (accountId != "268435456") {
                    val allAccountsCursor = getMessageDatabase().selectRaw(buildNamedMailboxQuery(projection), projection, arrayOf<Any?>(accountId))
                    CursorUtils.setNotificationUri(allAccountsCursor, uri, notifyUri)
                    accountCursor?.let {
                        CursorUtils.setNotificationUri(it, uri, notifyUri)
                    }
                    val accountCursors: Array<AccountCursor?> = if (CursorUtils.isNull(allAccountsCursor)) arrayOf(accountCursor) else arrayOf(allAccountsCursor, accountCursor)
                    accountCursor = CompositeAccountCursor(accountCursors)
                }
                cursor = accountCursor
            }

            // Serves chatmessages/#: the messages of one chat key, newest first, at most 1500,
            // with the caller's selection ANDed in.
            36883 -> {
                cursor = getMessageDatabase().selectRaw(buildChatMessageQuery(projection, selection), projection, arrayOf<Any?>(accountId))
                notifyUri = messageItemUri!!.buildUpon().appendPath(accountId).build()
            }

            // Serves uifilterrulelist/#, an account's filter rules (see filterRuleQuery).
            36886 -> {
                cursor = filterRuleQuery(accountId)
                notifyUri = filterRuleNotifierUri!!.buildUpon().appendPath(accountId).build()
            }

            else -> {
                notifyUri = null
                cursor = null
            }
        }

        // Any cursor that CursorUtils.isNull reports as null is returned as null before
        // registration.
        if (CursorUtils.isNull(cursor)) {
            return null
        }
        if (notifyUri != null && cursor != null) {
            CursorUtils.setNotificationUri(cursor, uri, notifyUri)
        }
        return cursor
    }


    /**
     * Records messages that are about to move. For EAS, populateMessageMove adds one MessageMove
     * row per message; otherwise each Message row is copied into Message_Updates, and "insert or
     * ignore" keeps an earlier copy of the same id. where is a comma-separated id list normalised
     * by toIdList, for example "3, 4" becomes "3,4".
     */
    private fun insertUpdates(sqLiteDatabase:SQLiteDataBase,isEas:Boolean, newMailBox: Long,where: String) {
        if (isEas) {
            return populateMessageMove(where, newMailBox)
        }
        sqLiteDatabase.execSql(
            "insert or ignore into Message_Updates select * from Message where _id in(" + toIdList(where) + ")"
        )
    }

    /**
     * Serves save_message: the draft is saved into the account's drafts mailbox (type 3, created
     * when missing). With _id in args the stored message is rewritten, otherwise a new one is
     * made. A missing stored message or a null result throws at the !!.
     */
    private fun buildMessageResult(mailUri: Long, args: Bundle2?):Uri2{
        val mailbox = findOrCreateMailbox(mailUri, 3)
        val mailmessage = if (args!!.containsKey("_id")) EmailContent.EmailMessage.restoreWithId(args.getLong("_id")) else EmailContent.EmailMessage()
        return buildDraftMessage(mailmessage, mailbox!!, args)!!
    }


    /**
     * Joins ids into a comma list (for example [3, 4] gives "3,4") and records the move to
     * mailboxKey through insertUpdates. Nothing happens without ids or a target mailbox. update on
     * the message table calls this when filterBlack=TRUE, before the rows change.
     */
    private fun insertUpdateIds(sqLiteDatabase:SQLiteDataBase, isEas: Boolean, mailboxKey: Long?, ids: Array<out Any?>?) {
        if (ids != null && (!ids.isEmpty()) && mailboxKey!=null) {
            val sb = StringBuilder()
            for (obj in ids) {
                sb.append(obj)
                sb.append(',')
            }
            sb.setLength(sb.length - 1)
            insertUpdates(sqLiteDatabase, isEas, mailboxKey, sb.toString())
        }
    }


    /**
     * SQL text together with the one value to bind to its '@?' projection placeholder (the
     * attachments JSON), or null when there is none.
     */
    private class QueryPair {
        val selection: String?
         val query: String

         constructor(query: String,selection: String?) {
            this.query =query
            this.selection = selection

        }

    }









    /**
     * Turns a compose bundle into a stored message in the given mailbox: drafts for save_message,
     * outbox for send_message. Addresses, bodies, draft-type flags, attachments and calendar
     * events are copied onto the message, which is then saved. An existing message is saved
     * through one batch that replaces its children. Outbox messages also start a sync and mark the
     * source message's flags. Returns the uimessage URI, or null without a bundle, message or
     * account.
     */
    private fun buildDraftMessage(emailMessage: EmailContent.EmailMessage?, mailbox: Mailbox, bundle: Bundle2?): Uri2? {
        if (bundle != null && emailMessage != null) {
            val account = Account2.restoreAccountWithId(mailbox.accountKey) ?: return null
            // customFrom replaces the visible sender list; fromAddress always stays the account's
            // own address.
            val customFrom = bundle.getString("customFrom")
            if (!StringUtils.isBlank(customFrom)) {
                emailMessage.fromList = customFrom
            } else {
                emailMessage.fromList = account.emailAddress
            }
            emailMessage.fromAddress = account.emailAddress
            emailMessage.timeStamp = getCurrentTimeMillis()
            emailMessage.toList = bundle.getString("toAddresses")
            emailMessage.ccList = bundle.getString("ccAddresses")
            emailMessage.bccList = bundle.getString("bccAddresses")
            emailMessage.subject = bundle.getString("subject")
            emailMessage.text = bundle.getString("bodyText")
            emailMessage.html = bundle.getString("bodyHtml")
            emailMessage.flagSmime = bundle.getInt("flagSmime")
            // Mark bodies longer than 700000 characters
            if (emailMessage.text != null && emailMessage.text!!.length > 700000) {
                emailMessage.oversize = 1
            } else if (emailMessage.html != null && emailMessage.html!!.length > 700000) {
                emailMessage.oversize = 1
            }
            emailMessage.mailboxKey = mailbox.id
            emailMessage.accountKey = mailbox.accountKey
            // A messageId in the bundle only prevents generating a new one; the bundle's value is
            // not copied onto the message.
            if (StringUtils.isBlank(bundle.getString("messageId"))) {
                emailMessage.messageId = MimeMessage.generateMessageId()
            }
            val lowerCase = account.emailAddress!!.lowercase()
            val lowerCase2 = account.emailAddress!!.lowercase()
            // The sender name comes from the contacts for the account's own address; both
            // arguments are that address in lower case.
            var senderName = ContactHelper.getContactName(lowerCase, lowerCase2)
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
            // The trimmed text only decides whether the name is blank. A blank contact name is
            // replaced by the part of the account's display name before the first '@'; otherwise
            // the untrimmed name is kept. Example: "  " counts as blank, and a display name
            // "sales@host" then gives "sales".
            val trimmedName = senderName.subSequence(start, end + 1).toString()
            val isTrimmedBlank = trimmedName.isEmpty()
            if (isTrimmedBlank) {
                senderName = account.displayName!!.split("@")[0]
            }

            emailMessage.displayName = senderName
            emailMessage.flagLoaded = EmailContent.EmailMessage.FLAG_LOADED_COMPLETE
            emailMessage.flagRead = true
            emailMessage.flagSeen = true
            emailMessage.quotedTextStartPos = bundle.getInt("quotedTextStartPos")
            // draftType sets flag bits that getMessageProjection's draftType CASE decodes back: 1
            // gives 0x100000, 2 gives 1, 3 gives 0x200000 plus 1, 4 gives 2, and 5 gives
            // 0x2000000. The CASE tests 0x100000, then 0x200000, then 1, then 2, so type 3 reads
            // back as 3 and not as 2.
            var messageFlags = bundle.getLong("messageFlags").toInt()
            val flagType = bundle.getInt("draftType")
            when (flagType) {
                1 -> messageFlags = messageFlags or 0x100000
                2 -> messageFlags = messageFlags or 1
                3 -> messageFlags = messageFlags or 0x200000 or 1
                4 -> messageFlags = messageFlags or 2
                5 -> messageFlags = messageFlags or 0x2000000
            }
            // Packs the quote position together with bit 0x1000000 for appendRefMessageContent,
            // and buildMessageQuery unpacks it. Example: position 120 with appending on gives
            // 0x1000078, which is 16777336.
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

            // Without an appendRefMessageContent key, the message gets bit 0x20000.
            if (!bundle.containsKey("appendRefMessageContent")) {
                messageFlags = messageFlags or 0x20000
            }
            emailMessage.quoteIndex = quotedTextPos
            emailMessage.flags = messageFlags
            val refMessageId = bundle.getString("refMessageId")

            // refMessageId is a URI whose last segment is the source message id; a non-numeric
            // segment leaves sourceKey as it was.
            if (refMessageId != null && emailMessage.replyState >= 0) {
                val lastSegment = Uri2.parse(refMessageId).getLastPathSegment()
                try {
                    emailMessage.sourceKey = lastSegment!!.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            // Type 4 without a source message is stored as type 1: bit 2 is cleared and 0x100000
            // set, so flags 2 become 0x100000.
            if (flagType == 4 && emailMessage.sourceKey == 0L) {
                emailMessage.flags = messageFlags and 2.inv() or 0x100000
            }
            // Attachments arrive in two kinds. Those already stored by this provider (authority
            // com.email.sdk.provider) are restored and copied; anything else becomes a fresh entry
            // through toAttachmentEntry.
            val savedAttachments = Attachment.fromJson(bundle.getString("attachments"))
            val attachmentList = ArrayList<EmailContent.Attachment2>()
            val localAttachments = ArrayList<EmailContent.Attachment2>()
            var saveDraftAttachment = 0
            for (attachment in savedAttachments) {
                val uri = attachment.getUri()
                if (uri != null && uri.getAuthority() == "com.email.sdk.provider") {
                    val id = uri.getLastPathSegment()!!.toLong()
                    val storedAttachment = EmailContent.Attachment2.restoreWithId(id)
                    if (storedAttachment != null) {
                        storedAttachment.flags = attachment.getFlags()
                        // A stored attachment whose file is gone loses its content URI and
                        // downloaded size, so it counts as not downloaded.
                        if (storedAttachment.contentUri != null) {
                            val doesFileExist = AttachmentUtils.attachmentExists(storedAttachment.contentUri!!)
                            if (!doesFileExist) {
                                storedAttachment.contentUri = null
                                storedAttachment.uiDownloadedSize = 0
                            }
                        }
                        storedAttachment.signed = false
                        // Make a copy we can modify
                        val json = Json.encodeToJsonElement(storedAttachment)
                        val copy = Json.decodeFromJsonElement<EmailContent.Attachment2>(json)
                        // The copy's id is reset to 0; changes to the copy do not touch the
                        // restored stored attachment.
                        copy.id = 0L

                        // In the outbox, an attachment without content gets flag bit 4 when the
                        // account lacks flag 0x80 or the message has 0x100000 or 1 set. When the
                        // account has 0x80, the attachment is also listed as local. Both cases set
                        // saveDraftAttachment.
                        if (mailbox.type == Mailbox.TYPE_OUTBOX && (storedAttachment.contentUri == null && ((account.flags and 0x80) == 0
                                    || (emailMessage.flags and 0x100000) != 0 || (emailMessage.flags and 1) != 0))) {
                            copy.flags = copy.flags or 4
                            saveDraftAttachment = 1
                        }
                        if (mailbox.type == Mailbox.TYPE_OUTBOX && storedAttachment.contentUri == null && (account.flags and 0x80) != 0) {
                            localAttachments.add(copy)
                            saveDraftAttachment = 1
                        }
                        attachmentList.add(copy)
                    }
                    continue
                }
                attachment.setSign(false)
                val cacheFile = (attachment.getCacheUri() ?: attachment.getContentUri()).toString()
                attachmentList.add(toAttachmentEntry(attachment, cacheFile, emailMessage.accountKey))
            }

            // If only some attachments are local, the local ones get flag 4 and savedLocally 1,
            // and the message becomes draft type 1. An outbox message of a 0x80 account that has
            // attachments but none local also becomes type 1. If every attachment is local,
            // nothing is marked and saveDraftAttachment is reset to 0.
            if (saveDraftAttachment != 0 && localAttachments.size > 0 && attachmentList.size > localAttachments.size) {
                for (localAttachment in localAttachments) {
                    localAttachment.flags = localAttachment.flags or 4
                    localAttachment.savedLocally = 1
                }
                //附件全部保存本地
                emailMessage.flags = messageFlags and 2.inv() or 0x100000
                localAttachments.clear()
            } else if (mailbox.type == Mailbox.TYPE_OUTBOX && (account.flags and 0x80) != 0 && localAttachments.isEmpty() && attachmentList.size > 0) {
                emailMessage.flags = messageFlags and 2.inv() or 0x100000
            } else if (localAttachments.size > 0) { //附件没全部保存本地，不保存附件
                localAttachments.clear()
                saveDraftAttachment = 0
            }
            // Each calendar event in the bundle becomes a CalendarEvent with an invitation
            // attachment. The sender is added with relationship 2; recipients and the event's own
            // attendees are added with relationship 1. Flag bit 4 marks the message, which the
            // projections report as 16 and buildMessageQuery uses for eventIntentUri. With several
            // events, meetingInfo holds the last one's.
            val events = CalendarEventInfo.parseList(bundle.getString("events"))
            if (events.isEmpty().not()) {
                emailMessage.eventList = ArrayList()
                emailMessage.eventAttachmentList = ArrayList()
                for (event in events) {
                    val calendarEvent = EmailContent.CalendarEvent()
                    calendarEvent.uid = if (StringUtils.isBlank(event.getUid())) FileSystemUtils.newUid() else event.getUid()
                    calendarEvent.startTime = event.getStartTime()
                    calendarEvent.endTime = event.getEndTime()
                    calendarEvent.title = event.getSummary()
                    calendarEvent.location = event.getLocation()
                    calendarEvent.description = event.getDescription()
                    calendarEvent.timeZoneId = event.getTimeZone()
                    calendarEvent.mailboxKey = emailMessage.mailboxKey

                    val calendar = calendarEvent.toCalendar()
                    addAttendees(emailMessage.fromList, calendar, 2)
                    addAttendees(emailMessage.toList, calendar, 1)
                    addAttendees(emailMessage.ccList, calendar, 1)
                    addAttendees(emailMessage.bccList, calendar, 1)
                    addAttendees(event.getAttendees().joinToString(",") { it.address }, calendar, 1)
                    if (event.getAttendees().size > 0) {
                        val size = event.getAttendees().size
                        for (i in 0 until size) {
                            calendarEvent.attendeeList.add(event.getAttendees()[i].getAddress())
                        }
                    }
                    val eventAttachment = CalendarUtilities.createAttachmentForEntity(calendar, emailMessage, 16, null, account, null)
                    emailMessage.eventList?.add(calendarEvent)
                    if (eventAttachment != null) {
                        emailMessage.eventAttachmentList?.add(eventAttachment)
                    }
                    emailMessage.meetingInfo = buildMeetingInfo(calendarEvent, account.emailAddress!!)
                    emailMessage.flags = emailMessage.flags or 4
                }
            }
            // checkAttachments and a locally saved attachment both trigger
            // MailActionHandler.handleAction(false, 4097, account id), but only when the message
            // has attachments.
            val sendFlag = EasOutboxSyncHandler.OutboxHelper.checkAttachments(account, emailMessage, attachmentList)
            val shouldNotify = saveDraftAttachment != 0 || sendFlag

            if (attachmentList.isEmpty().not()) {
                emailMessage.attachments = attachmentList
                emailMessage.flagAttachment = EmailContent.Attachment2.countAttachments(attachmentList) > 0
                if (shouldNotify) {
                    MailActionHandler.handleAction(false, 4097, account.id)
                }
            } else {
                emailMessage.flagAttachment = false
            }
            // An existing message is rewritten in one batch: its attachments, local body and
            // calendar events are deleted first, then addSaveOps adds the writes of the new state.
            // A new message is saved directly, and a failed save in outbox or drafts is reported
            // to MailSendFailHandler.
            if (emailMessage.isSaved()) {
                val opList = ArrayList<BatchOperation>()
                opList.add(BatchOperation.newDelete(Uri2.withAppendedId(EmailContent.Attachment2.CONTENT_URI,
                    emailMessage.id)).build())
                opList.add(BatchOperation.newDelete(EmailContent.LocalBody.CONTENT_URI)
                    .withSelection("messageKey=?", arrayOf(emailMessage.id.toString())).build())
                opList.add(BatchOperation.newDelete(EmailContent.CalendarEvent.CONTENT_URI)
                    .withSelection("messageKey=?", arrayOf(emailMessage.id.toString())).build())
                // A numeric serverId of 3 or more is cleared before saving; a non-numeric one
                // counts as 0 and is kept.
                var serverIdNumber: Int
                try {
                    serverIdNumber = emailMessage.serverId!!.toInt()
                } catch (e: Exception) {
                    Logger2.error(TAG, "parseInt serverId error," + e.stackTraceToString())
                    serverIdNumber = 0
                }

                if (serverIdNumber >= 3) {
                    emailMessage.serverId = ""
                }
                emailMessage.addSaveOps(opList, false)
                try {
                    applyBatch(opList)
                } catch (e: OperationApplicationException) {
                    Logger2.error(TAG, "applyBatch exception")
                }
            } else if (emailMessage.save() == null && (mailbox.type == Mailbox.TYPE_OUTBOX || mailbox.type == Mailbox.TYPE_DRAFTS)) {
                MailSendFailHandler.insertMailboxError(account.id, mailbox.type)
            }
            refreshCachedAccount(emailMessage.id)
            // Sending starts the outbox sync at once and then marks the source message: draftType
            // 2 or 3 adds 0x40000, and 4 adds 0x80000. conversationFlags reports these bits as 4
            // and 8.
            if (mailbox.type == Mailbox.TYPE_OUTBOX) {
                startMailboxSync(mailbox, 0)
                val draftId = emailMessage.sourceKey
                if (draftId != 0L) {
                    val sourceMessage = EmailContent.EmailMessage.restoreWithId(draftId)
                    if (sourceMessage != null) {
                        val config = ContentValues2()
                        var newFlags = sourceMessage.flags
                        if (flagType == 2 || flagType == 3) {
                            newFlags = newFlags or 0x40000
                        } else if (flagType == 4) {
                            newFlags = newFlags or 0x80000
                        }
                        config.putInt("flags", newFlags)
                        update(Uri2.withAppendedId(EmailContent.EmailMessage.CONTENT_URI, draftId), config, null, null)
                    }
                }
            }
            return getUri("uimessage", emailMessage.id)
        }
        return null
    }

    /**
     * For EAS (asStateChange) this queues a MessageStateChange row with newFlagRead 1 and favorite
     * -1, meaning unchanged. Otherwise the inserted values, with _id set and flagRead false, are
     * written as a Message_Updates row.
     */
    private fun recordMessageUpdate(values: ContentValues2, asStateChange: Boolean, messageId: Long) {
        if (asStateChange) {
            prepareMessageStateChange(messageId.toString(), 1, -1)
        } else {
            values.putInt("_id", messageId.toInt())
            values.putBoolean("flagRead", false)
            getMessageDatabase().insert("Message_Updates", values)
        }
    }

    /**
     * When contacts are enabled, attaches the contact database file to the message database as
     * ContactDatabase and closes the helper's own handle. It then creates the ContactProvider over
     * the message database.
     */
    private fun attachContactDatabase() {
        if (FeatureSwitch.isContactEnabled()) {
            val base = ContactDBHelper.getDatabase()
            val path = base.dbName
            getMessageDatabase().execSql("attach \"$path\" as ContactDatabase")
            base.close()
            contactProvider = ContactProvider(getMessageDatabase())
        }
    }

    /**
     * Serves send_message: moves the composed message into the account's outbox through
     * buildDraftMessage, then notifies the mailbox it came from and Mailbox.CONTENT_URI. A missing
     * outbox throws at the !!; a missing stored message returns null.
     */
    private fun uiSendDraftMessage(accountId: Long, bundle: Bundle2?): Uri2? {
        val values = bundle!!
        val message = if (values.containsKey("_id")) {
            val messageId = values.getLong("_id")
            EmailContent.EmailMessage.restoreWithId(messageId)
        } else {
            EmailContent.EmailMessage()
        }
        if (message == null) {
            Logger2.warn(TAG, "EmailProvider ui send draft message msg is null")
            return null
        }
        val previousMailbox = message.mailboxKey
        val uri = buildDraftMessage(message, Mailbox.restoreMailboxOfType(accountId, Mailbox.TYPE_OUTBOX)!!, values)
        notifyMailboxChange(previousMailbox, accountId)
        WpsQueryHandler.notifyChange(Mailbox.CONTENT_URI)
        return uri
    }

    /**
     * Clears every mailbox's uiSyncStatus. runMaintenance calls it at start, so no status set
     * before initialize remains.
     */
    private fun resetMailboxSyncStatus() {
        getMessageDatabase().execSql("update Mailbox set uiSyncStatus=0")
    }

    /**
     * uiundo answers with no cursor; the projection is ignored.
     */
    private fun emptyCursor(projection: Array<String>?): SqlCursor? {
        return null
    }

    /**
     * Contact codes are those whose bits 8 to 15 equal 0xC0 (match and 0xff00 == 49152, for
     * example 49152 or 49153), and only while the contact feature is on. Such URIs go to
     * contactProvider.
     */
    private fun isContactMatch(match: Int): Boolean {
        return FeatureSwitch.isContactEnabled() && (match and 0xff00) == 49152
    }

    /**
     * Serves uiattachment/# by applying the requested state. State 0 or 4 resets the attachment:
     * uiState 0, flag 2 cleared, downloaded size and isSign 0, plus isDeleted when given. State 2
     * or 4 requests it: uiState 2, uiDestination, flag 2 set. State 4 runs both, and because the
     * second write reuses the same values, it ends with uiState 2, flag 2 set and size 0. State 3
     * returns 1 and notifies only when a location exists.
     */
    private fun updateAttachmentState(uri: Uri2, values: ContentValues2?): Int {
        val newValues = values!!
        val state = newValues.getAsInteger("state")
        var result = 0
        if (state != null) {
            val attachmentId = uri.getLastPathSegment()!!.toLong()
            val attachment = EmailContent.Attachment2.restoreWithId(attachmentId) ?: return 0
            val stateValue: Int = state
            val updateValues = ContentValues2()
            val updated: Int
            if (stateValue != 0 && stateValue != 4) {
                updated = 0
            } else {
                updateValues.putInt("uiState", 0)
                attachment.flags = attachment.flags and 2.inv()
                updateValues.putInt("flags", attachment.flags)
                if (newValues.containsKey("isDeleted")) {
                    updateValues.putInt("isDeleted", newValues.getAsInteger("isDeleted"))
                }
                updateValues.putLong("uiDownloadedSize", 0L)
                updateValues.putLong("isSign", 0L)
                attachment.update(updateValues)
                updated = 1
            }
            if (stateValue != 2 && stateValue != 4) {
                result = updated
            } else {
                updateValues.putInt("uiState", 2)
                val destination = newValues.getAsInteger("destination")
                if (destination != null) {
                    // A destination value is written as uiDestination; without one, 0 is written.
                    result = destination
                }
                updateValues.putInt("uiDestination", result)
                updateValues.putInt("flags", attachment.flags or 2)
                if (updateValues.containsKey("location") && StringUtils.isBlank(updateValues.getAsString("location"))) {
                    Logger2.warn(TAG, "attachment with blank location")
                }
                attachment.update(updateValues)
                result = 1
            }
            if (stateValue == 3) {
                if (!StringUtils.isBlank(attachment.location)) {
                    notifyUriWithId(attachmentNotifierUri, attachment.messageKey)
                }
                result = 1
            }
        }
        return result
    }

    /**
     * The emlAttachment and emlAttachment/# codes, which EmlAttachmentUtils serves instead of the
     * database.
     */
    private fun isReservedMatch(match: Int): Boolean {
        return match == 1044480 || match == 1044481
    }

    private fun updateFolder(uri: Uri2, values: ContentValues2?): Int {
        val newValues = values!!
        if (newValues.containsKey("seen")) {
            val seen = newValues.getAsInteger("seen")
            if (seen != null && seen == 1) {
                val count = markMailboxSeen(uri.getLastPathSegment()!!)
                if (newValues.size() == 1) {
                    return count
                }
            }
        }
        val providerUri = buildIdUriFrom(uri, Mailbox.CONTENT_URI, true) ?: return 0
        val updateValues = ContentValues2()
        for (key in newValues.keySet()) {
            if (key == "lastTouchedTime") {
                updateValues.putLong("lastTouchedTime", newValues.getAsLong(key))
            }
        }
        return update(providerUri, updateValues, null, null)
    }


    /**
     * Columns whose change alters the account's folder list. When they change, update on mailbox/#
     * notifies accountFoldersNotifierUri.
     */
    private fun hasMailboxFields(values: ContentValues2?): Boolean {
        return values!!.containsKey("displayName") || values.containsKey("parentKey") || values.containsKey("syncInterval") || values.containsKey("uiSyncStatus")
    }

    /**
     * Applies a UI change to one message, or to the ids list, through update on a message URI.
     * Meeting responses go to the account's service and return 1. Spam reports become a move. UI
     * column names are mapped to table columns, and if none of mailboxKey, flagFavorite, flagRead
     * or flagSeen remains, -1 is returned without a write. The previous values are kept as an undo
     * operation unless suppress_undo is true.
     */
    private fun uiUpdateMessage(uri: Uri2, values: ContentValues2?, forceSync: Boolean = false): Int {
        val msg = messageFromKey(uri)
        if (msg == null) {
            Logger2.debug(TAG, "uiUpdateMessage msg ==null")
            return 0
        }
        val mailbox = Mailbox.restoreMailboxWithId(msg.mailboxKey)
        val baseUri = if (!forceSync && !isMailboxServiceEnabled(mailbox)) {
            EmailContent.EmailMessage.CONTENT_URI
        } else {
            EmailContent.EmailMessage.SYNCED_CONTENT_URI
        }
        var ourUri = buildIdUriFrom(uri, baseUri, true) ?: return 0
        if (uri.getQueryParameter("ids") != null) {
            ourUri = ourUri.buildUpon().appendQueryParameter("ids", uri.getQueryParameter("ids")).build()
        }
        if (values!!.containsKey("respond")) {
            val proxy: EmailServiceProxy? = MailServiceProxy.getServiceForAccount(mailbox?.accountKey)
            try {
                if (uri.getQueryParameter("ids") != null) {
                    // Every id in the list gets the same response; a missing respond value skips
                    // them all.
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
                Logger2.debug(TAG, "Remote exception while sending meeting response")
            }
            return 1
        }
        val operation = values.getAsString("operation")
        // report_spam and report_not_spam become a mailboxKey change to the junk or the inbox
        // mailbox (null when that mailbox is missing), so the rest of the method treats them as
        // moves.
        if ("report_spam" == operation) {
            val target = Mailbox.restoreMailboxOfType(msg.accountKey, Mailbox.TYPE_JUNK)
            values.remove("operation")
            values.put("mailboxKey", target?.id)
        } else if ("report_not_spam" == operation) {
            val target = Mailbox.restoreMailboxOfType(msg.accountKey, Mailbox.TYPE_INBOX)
            values.remove("operation")
            values.put("mailboxKey", target?.id)
        }
        // undoValues holds the message's current values for exactly the mapped columns. For
        // example, read=1 on an unread message stores flagRead false.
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
        val undoUri = buildIdUriFrom(uri, baseUri, false)
        if ((suppressUndo == null || !suppressUndo) && undoUri != null) {
            // Undo operations are grouped by the seq parameter (recordPendingOp); the undo URI
            // carries no is_uiprovider flag.
            recordPendingOp(uri, BatchOperation.newUpdate(undoUri).withValues(undoValues).build())
        }
        // The selection skips rows already in the target state: read=1 gives "flagRead != 1", and
        // read plus seen gives "flagRead != 1 or flagSeen != 1". The returned count therefore only
        // includes rows that changed.
        val readSelection = if (newValues.containsKey("flagRead")) {
            "flagRead != " + newValues.getAsInteger("flagRead")
        } else {
            null
        }
        val selection = if (newValues.containsKey("flagSeen")) {
            (if (readSelection == null) "" else "$readSelection or ") + "flagSeen != " + newValues.getAsInteger("flagSeen")
        } else {
            readSelection
        }
        // notifyUI=false keeps notifyChange from firing the conversation notifiers. The callers,
        // update for uimessage and uiDeleteMessage, send their own.
        return update(ourUri.buildUpon().appendQueryParameter("notifyUI", "false").build(), newValues, selection, null)
    }

    /**
     * Columns whose change alters a message list; only these make notifyChange notify
     * conversations.
     */
    private fun hasMessageFields(values: ContentValues2?): Boolean {
        return values!!.containsKey("flagRead") || values.containsKey("mailboxKey") || values.containsKey("flagFavorite") || values.containsKey("snippet") || values.containsKey("flagAttachment") || values.containsKey("flagLoaded")
    }

    /**
     * Sets flagSeen to 1 on every message of the mailbox and returns the number of rows updated,
     * whether or not they were already seen.
     */
    private fun markMailboxSeen(mailboxId: String): Int {
        val cv = ContentValues2(1)
        cv.put("flagSeen", 1)
        val selection = "mailboxKey = ?"
        val selectionArgs = arrayOf(mailboxId)
        return getMessageDatabase().update("Message", cv, selection, Utility.toObjectArray(selectionArgs))
    }

    /**
     * Serves uirecentfolders/#. The keys of values are folder URIs and the values themselves are
     * ignored. updateTimestamp stamps each URI with the current lastTouchedTime, and segment 1
     * names the notification path. Returns the number of rows updated.
     */
    private fun applyFilteredUpdate(uri: Uri2, values: ContentValues2?): Int {
        val valueCount = values!!.size()
        val filterType = uri.pathSegments[1]
        val filterUris = arrayOfNulls<Uri2>(valueCount)
        var idx = 0
        for (entry: String in values.keySet()) {
            filterUris[idx++] = Uri2.parse(entry)
        }
        return if (filterType != null) updateTimestamp(filterType, filterUris.requireNoNulls()) else 0
    }

    // Appends a row describing the combined account to the account cursor.
    private fun addCombinedAccountRow(cursor: CursorBuilder) {
        // The row is only added while the default account still exists. Columns the cursor lacks
        // are skipped and unknown columns stay null. The id is 268435456, and the default inbox is
        // the virtual folder encodeId(268435456, 0).
        val accountId = Preferences.getInstance().defaultAccountId
        if (Account2.restoreAccountWithId(accountId) == null) {
            return
        }
        val columnNames = cursor.getColumnNames()
        val columnMap: MutableMap<String, Int> = HashMap(columnNames.size)
        for (i in columnNames.indices) {
            columnMap[columnNames[i]] = i
        }
        val row = arrayOfNulls<Any>(columnNames.size)
        if (columnMap.containsKey("_id")) {
            row[columnMap["_id"]!!] = 268435456L
        }
        if (columnMap.containsKey("capabilities")) {
            row[columnMap["capabilities"]!!] = 1589248
        }
        if (columnMap.containsKey("folderListUri")) {
            row[columnMap["folderListUri"]!!] = buildUri("uifolders", "268435456")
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
            row[columnMap["accountUri"]!!] = buildUri("uiaccount", "268435456")
        }
        if (columnMap.containsKey("mimeType")) {
            row[columnMap["mimeType"]!!] = "application/email-ls"
        }
        if (columnMap.containsKey("default_inbox")) {
            row[columnMap["default_inbox"]!!] = buildUri("uifolder", encodeId(268435456L, 0).toString())
        }
        cursor.addRow(row)
    }

    /**
     * Looks in sqlite_master for a table named Body; a query error counts as not found.
     */
    private fun hasSubTable(): Boolean {
        var cursor: WarpCursor? = null
        try {
            val count: Int
            try {
                val sql = "select count(*) from sqlite_master where name = 'Body';"
                cursor = getMessageDatabase().selectRaw(sql, arrayOf("count(*)")) ?: return false
                count = if (cursor.moveToFirst()) cursor.getInt(0) ?: 0 else 0
            } catch (e: SQLiteException) {
                Logger2.error(TAG, "check table Body is exist or not. $e")
                return false
            } catch (e: RuntimeException) {
                Logger2.error(TAG, "check 2 table Body is exist or not." + e.message)
                return false
            }
            return count >= 1
        } finally {
            cursor?.close()
        }
    }

    /**
     * Builds in-memory virtual folder rows. The combined account gets types 0, 9, 10 and 3 in that
     * order; a single account gets only 9 and 10. A null projection returns null.
     */
    private fun buildVirtualFolderCursor(
        accountId: String,
        projection: Array<String>?,
    ): AccountCursor? {
        val cursor: CursorBuilder? = if (projection == null) null else CursorBuilder(projection)
        if (cursor == null) {
            return null
        }

        if (accountId == "268435456") {
            cursor.addRow(folderRowValues(268435456L, 0))
            cursor.addRow(folderRowValues(268435456L, 9))
            cursor.addRow(folderRowValues(268435456L, 10))
            cursor.addRow(folderRowValues(268435456L, 3))
        } else {
            val realId = accountId.toLong()
            cursor.addRow(this.folderRowValues(realId, 9))
            cursor.addRow(this.folderRowValues(realId, 10))
        }

        return cursor
    }

    /**
     * Adds one MessageMove row (status 0) for each message in uids, with source and destination
     * mailbox ids and server ids taken from the Mailbox table. Example: uids "3,4" and mailbox 9
     * give two rows with dstFolderKey 9. A message whose current mailbox row is missing gets no
     * row, because the query joins on it.
     */
    private fun populateMessageMove(
        uids: String,
        mailboxId: Long,
    ) {
        val sql = "insert into %s (messageKey,messageServerId,accountKey,status,srcFolderKey,dstFolderKey,srcFolderServerId,dstFolderServerId) select a._id as messageKey,a.syncServerId as messageServerId,a.accountKey as accountKey,0 as status,a.mailboxKey as srcFolderKey,%d as dstFolderKey,c.serverId as srcFolderServerId,b.serverId as dstFolderServerId from Message a,Mailbox b,Mailbox c  where a._id in (%s) and b._id=%d  and a.mailboxKey=c._id"
        val formatted = StringFormatter.format(sql, "MessageMove", mailboxId, toIdList(uids), mailboxId)

        getMessageDatabase().execSql(formatted)
    }

    /**
     * Serves mailboxMostRecentMessage/#: the highest message id in the mailbox as a single value,
     * NULL for an empty mailbox.
     */
    private fun getMaxEmail(uri: Uri2): SqlCursor {
        val selectionArgs = arrayOf<Any?>(uri.lastPathSegment)
        val query = getMessageDatabase().selectRaw("select max(_id) from Message where mailboxKey=?", null, selectionArgs)

        return query
    }

    /**
     * Applies a syncInterval value in minutes to the account's periodic sync. The old periodic
     * sync is removed first. A new one of 60 × minutes (15 gives 900) is added only for a positive
     * interval that SyncStatusTracker does not report as scheduled. Where periodic sync is
     * unsupported, a one-off account-only sync is requested instead. Without a syncInterval key or
     * an account, nothing changes.
     */
    private fun setSyncInterval(accountId: Long, values: ContentValues2?) {
        val minutes = values!!.getAsInteger("syncInterval") ?: return
        val intervalMin = minutes.toInt()
        val account = Account2.restoreAccountWithId(accountId) ?: return
        Logger2.debug(TAG, "Setting sync interval for account $accountId to $intervalMin minutes")
        val am = SyncDispatcher
        am.removePeriodicSync(account, "com.android.email.provider")
        if (!SyncStatusTracker.isSyncScheduled(intervalMin, accountId) && intervalMin > 0) {
            if (CoreConfig.isPeriodicSyncSupported()) {
                am.addPeriodicSync(account, "com.android.email.provider", Bundle2.empty(), 60L * intervalMin)
            } else {
                val bundle = Bundle2(1)
                bundle.putBoolean("__account_only__", true)
                SyncDispatcher.requestSync(accountId, bundle)
            }
        }
    }

    /**
     * Queues one MessageStateChange row per message with the old and new read and favorite flags.
     * Callers pass -1 for a flag they do not change; for example (ids, 1, -1) only marks read.
     */
    private fun prepareMessageStateChange(
        uids: String,
        read: Int, favorite: Int,
    ) {
        val sql = "insert into %s (messageKey,messageServerId,accountKey,status,oldFlagRead,newFlagRead,oldFlagFavorite,newFlagFavorite) select _id as messageKey,syncServerId as messageServerId,accountKey as accountKey,0 as status,flagRead as oldFlagRead,%d as newFlagRead,flagFavorite as oldFlagFavorite,%d as newFlagFavorite from Message where _id in (%s)"
        val formatted = StringFormatter.format(sql, "MessageStateChange", read, favorite, toIdList(uids))
        getMessageDatabase().execSql(formatted)
    }

    /**
     * Normalises a comma-separated id list by dropping blanks and parsing each part as Long, so "
     * 3, 4,," becomes "3,4". A non-numeric part throws NumberFormatException, so only numbers
     * reach the SQL that embeds the list.
     */
    private fun toIdList(uids: String): String {
        return uids.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString(",") { it.toLong().toString() }
    }

    /**
     * True when no expiry is recorded or the recorded one has passed; a passed entry is removed.
     * Example: recordTimestamp(29, 2000) at time 1000 stores 3000, so isExpired(29) is false at
     * 2500 and true at 3001.
     */
    private fun isExpired(hashKey: Int): Boolean {
        val expire = cache[hashKey] ?: return true
        val expired = expire < getCurrentTimeMillis()
        if (expired) cache.remove(hashKey)
        return expired
    }

    /**
     * Serves eventAccount/#: updates the Event rows whose message belongs to the account in the
     * last segment, ANDed with the caller's selection. A non-numeric segment is logged and treated
     * as account 0.
     */
    private fun updateEventsForAccount(
        uri: Uri2,
        values: ContentValues2?,
        where: String?,
        selectionArgs: Array<Any?>?,
    ): Int {
        var account = 0L
        try {
            account = uri.lastPathSegment!!.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var newWhere = where ?: ""
        if (!StringUtils.isEmpty(where)) {
            newWhere += " AND "
        }
        newWhere += "messageKey in( select _id from Message where accountKey = " + account + ")"
        return getMessageDatabase().update("Event", values, newWhere, selectionArgs)
    }

    /**
     * Collects undo operations per sequence. A seq larger than the current one starts a new group,
     * and an equal or smaller one appends. Example: seq 3 after -1 gives [op], another seq 3 gives
     * [op, op2], and seq 4 starts over. URIs without seq are ignored.
     */
    private fun recordPendingOp(uri: Uri2, operation: BatchOperation) {
        val seq = uri.getQueryParameter("seq") ?: return
        val opSeq = seq.toInt()
        val currentSeq = counter.get()
        if (opSeq > currentSeq) {
            pendingList.set(ArrayList())
            counter.set(opSeq)
        }

        val current = pendingList.get()
        val newList = ArrayList<BatchOperation>()
        newList.addAll(current)
        newList.add(operation)
        pendingList.set(newList)
    }

    /**
     * Receives the sync_status callbacks that startSyncNow, startSync and setSyncFlags ask for.
     * status_code 1 marks the mailbox's sync as started; any other code stores the bundle's result
     * in uiLastSyncResult. The mailbox's status URI is notified first in both cases.
     */
    private fun handleSyncResult(bundle: Bundle2?) {
        val mailboxId = bundle!!.getLong("id")
        val status = bundle.getInt("status_code")
        val statusUri = Uri2.withAppendedId(mailboxUri!!, mailboxId)
        WpsQueryHandler.notifyChange(statusUri)
        if (status == 1) {
            SyncStatusTracker.markSyncStarted(mailboxId)
        } else {
            val lastResult = bundle.getInt("result")
            val contentValues = ContentValues2()
            contentValues.put("uiLastSyncResult", lastResult)
            getMessageDatabase().update("Mailbox", contentValues, ID_SELECTION, arrayOf<Any?>(mailboxId.toString()))
        }
    }

    /**
     * Serves email_filter_rule_update. It runs the bundle's operations in a transaction and takes
     * the ids of the last insertCount results, which are the new condition rows. These ids are
     * appended to the existing condition key and the rule is saved. Example: condition key "3,"
     * with new rows 8 and 9 gives "3,8,9" once the trailing comma is cut. Without operations
     * nothing is written.
     */
    private fun applyFilterRuleBatch(bundle: Bundle2?) {
        if (bundle == null) return

        val insertCount = bundle.getInt("insert count")
        val conditions = bundle.getString("condition key")
        val ops = bundle.get("content provider operation list") as? List<BatchOperation>
        val rule = FilterRule()
        rule.id = bundle.getLong("_id")
        rule.name = bundle.getString("name")
        rule.accountKey = bundle.getLong("accountKey")
        rule.conditionKey = bundle.getString("conditionKey")
        rule.localMailboxKey = bundle.getLong("localMailboxKey")
        rule.operationType = bundle.getInt("operationType")

        if (ops == null) return
        val stringBuilder = StringBuilder().append(conditions)
        getMessageDatabase().transaction {
            try {
                val result = applyBatch(ops)
                val startIndex = result.size - insertCount
                for (i in startIndex until result.size) {
                    if (result[i]!!.uri != null) {
                        stringBuilder.append(result[i]!!.uri!!.getId()).append(",")
                    }
                }
                val joined = stringBuilder.toString()
                rule.conditionKey = joined.substring(0, joined.length - 1)
                rule.update(rule.toContentValues())
            } catch (e: OperationApplicationException) {
                e.printStackTrace()
            }
        }
    }









    /**
     * Serves mailboxNotification/#: for each mailbox of the account, the number of unread
     * (flagRead 0) and unseen (flagSeen 0) messages. Mailboxes without messages have no row.
     */
    private fun queryMailboxCounts(accountId: Uri2): SqlCursor {
        val sql = "SELECT mailboxKey" +
                ", SUM(CASE flagRead WHEN 0 THEN 1 ELSE 0 END), " +
                "SUM(CASE flagSeen WHEN 0 THEN 1 ELSE 0 END)\n" +
                "FROM Message\n" +
                "WHERE accountKey = ?\n" +
                "GROUP BY mailboxKey"
        val params = arrayOf<Any?>(accountId.getLastPathSegment())
        return getMessageDatabase()
            .selectRaw(sql, null, params)
    }

    /**
     * Writes the turncated column through update on message/#, so the usual message-update
     * notifications run; spillLargeBodies sets it to 1.
     */
    private fun markTruncated(messageId: Long, truncated: Int) {
        val uri = Uri2.withAppendedId(
            EmailContent.EmailMessage.CONTENT_URI,
            messageId
        )
        val values = ContentValues2()
        values.put("turncated", truncated)
        update(uri, values, null, null)
    }

    /**
     * ORs a LIKE test on column for every visible account address and wraps the result in
     * parentheses. Example with addresses A and B: "( toList like '%A%'  or toList like '%B%' )".
     * An empty column name or no visible account gives an empty string.
     */
    private fun buildAccountSelection(column: String): String {
        if (TextUtils2.isEmpty(column)) {
            return ""
        }

        val builder = StringBuilder()
        var firstTime = true
        for (account in AccountUtils.accountList) {
            if (!account.isVisible()) {
                continue
            }
            if (firstTime) {
                builder.append(" ")
                firstTime = false
            } else {
                builder.append(" or ")
            }
            builder.append(column)
            builder.append(" like '%")
            // Quotes are doubled so the address stays inside the SQL literal
            builder.append(account.emailAddress?.replace("'", "''"))
            builder.append("%' ")
        }
        if (builder.isNotEmpty()) {
            builder.append(")")
            builder.insert(0, "(")
        }
        return builder.toString()
    }

    private fun notifyUriWithId(baseUri: Uri2?, id: Long) {
        notifyUriWithSuffix(baseUri, id.toString())
    }

    /**
     * A message that has a server id gets a null localMailboxKey in the change values, for example
     * when it moves to trash.
     */
    private fun removeInvalidMailboxKey(values: ContentValues2, message: EmailContent.EmailMessage?) {
        if (message == null) {
            return
        }
        if (!StringUtils.isEmpty(message.serverId)) {
            values.putNull("localMailboxKey")
        }
    }

    /**
     * Notifies baseUri/suffix, or baseUri itself when suffix is null; a null base URI does
     * nothing.
     */
    private fun notifyUriWithSuffix(baseUri: Uri2?, suffix: String?) {
        if (baseUri == null) {
            return
        }
        val targetUri = if (suffix != null) baseUri.buildUpon().appendPath(suffix).build() else baseUri
        WpsQueryHandler.notifyChange(targetUri)
    }

    /** The chat of [chatKey] (its message list under messageItemUri); a message with no key notifies every chat. */
    private fun notifyChatChanged(chatKey: Any?) {
        notifyUriWithSuffix(messageItemUri, chatKey?.toString())
    }

    /** The one-message view of the message whose body changed. */
    private fun notifyMessageBody(messageId: Long?) {
        if (messageId != null && messageId != -1L) {
            notifyUriWithId(messageUri, messageId)
        }
    }

    /** A message that also belongs to local mailboxes (localMailboxKey: their ids, comma separated) refreshes their lists. */
    private fun copyToLocalMailbox(accountId: Long, localMailboxKeys: String?) {
        localMailboxKeys?.split(",")?.mapNotNull { it.trim().toLongOrNull() }?.forEach {
            notifyMailboxUris(it, accountId, 32)
        }
    }

    /**
     * Refreshes the account's own row, the account list and the account's folder list.
     */
    private fun notifyAccountChange(accountId: Long?) {
        if (accountId == null) {
            return
        }
        notifyUriWithSuffix(accountNotifierUri, accountId.toString())
        notifyUriWithSuffix(allAccountsNotifierUri, null)
        notifyUriWithId(accountFoldersNotifierUri, accountId)
    }

    /**
     * Notifies attachmentNotifierUri/<message id>. When no message is given it is restored from
     * messageId, and a null id then throws at the !!.
     */
    private fun notifyMessageChange(message: EmailContent.EmailMessage?, messageId: Long?) {
        val safeMessage = message ?: EmailContent.EmailMessage.restoreWithId(messageId!!)
        if (safeMessage != null) {
            notifyUriWithId(attachmentNotifierUri, safeMessage.id)
        }
    }

    /**
     * Returns null while contactProvider is unset; attachContactDatabase creates it.
     */
    private fun queryContacts(
        uri: Uri2,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): SqlCursor? {
        val provider = contactProvider ?: return null
        return provider.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    private fun notifyAttachmentChange(value: Int?) {
        if (value == null) {
            return
        }
        notifyUriWithId(attachmentNotifierUri, value.toLong())
    }

    private fun updateContacts(uri: Uri2, values: ContentValues2, selection: String?, selectionArgs: Array<String>?): Int {
        val provider = contactProvider
        return provider?.update(uri, values, selection, selectionArgs) ?: 0
    }

    /**
     * Refreshes the combined account's virtual folders of types 0, 10 and 9, both as folder rows
     * and as message lists; runMaintenance calls it.
     */
    private fun notifyAllUris() {
        val folderNotifierUri = folderNotifierUri
        notifyUriWithId(folderNotifierUri, encodeId(268435456L, 0))
        notifyUriWithId(folderNotifierUri, encodeId(268435456L, 10))
        notifyUriWithId(folderNotifierUri, encodeId(268435456L, 9))
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 0))
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 10))
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 9))
    }

    /**
     * Translates UI column names to Message columns: starred to flagFavorite, read to flagRead,
     * seen to flagSeen, rawFolders to mailboxKey. mailboxKey, flagCache and localMailboxKey pass
     * through, and other keys are dropped. Values go through putValue, so Boolean true becomes 1
     * and strings are dropped, localMailboxKey excepted.
     */
    private fun mapColumnNames(values: ContentValues2?): ContentValues2 {
        val updatedValues = ContentValues2()
        for (key in values!!.keySet()) {
            val value = values.get(key)
            when (key) {
                "starred" -> putValue(updatedValues, "flagFavorite", value)
                "read" -> putValue(updatedValues, "flagRead", value)
                "seen" -> putValue(updatedValues, "flagSeen", value)
                "mailboxKey" -> putValue(updatedValues, "mailboxKey", value)
                "rawFolders" -> {
                    val folderId = values.getAsLong(key) ?: continue
                    val normalizedId = folderId.toLong()
                    putValue(updatedValues, "mailboxKey", normalizedId)
                }
                "flagCache" -> putValue(updatedValues, "flagCache", values.getAsInteger(key))
                "localMailboxKey" -> {
                    if (values.get("localMailboxKey") == null) {
                        updatedValues.putNull("localMailboxKey")
                    } else {
                        updatedValues.put(
                            "localMailboxKey",
                            values.getAsString("localMailboxKey")
                        )
                    }
                }
            }
        }
        return updatedValues
    }

    /**
     * Restores the message from the URI's last segment and notifies its mailbox lists. It must run
     * before a delete, because a deleted message can no longer be restored.
     */
    private fun notifyMessageById(uri: Uri2?) {
        val messageId = uri?.getLastPathSegment()
        val message = EmailContent.EmailMessage.restoreWithId(messageId!!.toLong())
        if (message != null) {
            notifyMailboxChange(message.mailboxKey, message.accountKey)
        }
    }

    /**
     * Creates and saves a new system mailbox on every call; callers check for an existing one
     * first. Drafts get flags 2 and sent gets flags 1.
     */
    private fun getOrCreateMailbox(accountId: Long, mailboxType: Int): Mailbox {
        val mailbox = Mailbox.newSystemMailbox(accountId, mailboxType)
        when (mailboxType) {
            Mailbox.TYPE_DRAFTS -> mailbox.flags = 2
            Mailbox.TYPE_SENT -> mailbox.flags = 1
        }
        mailbox.save()
        return mailbox
    }

    /**
     * Notifies the mailbox's message list. An inbox also refreshes the combined inbox, and inbox
     * or TYPE_MAIL mailboxes refresh the account's virtual list encodeId(account, 0). mailboxId
     * must not be null, and accountId must not be null for those types.
     */
    private fun notifyMailboxChange(mailboxId: Long?, accountId: Long?) {
        val mailboxKey = mailboxId!!
        notifyUriWithId(messageListNotifierUri, mailboxKey)

        val mailbox = Mailbox.restoreMailboxWithId(mailboxKey)
        if (mailbox == null) {
            Logger2.debug(TAG, "No mailbox for notification: $mailboxId")
            return
        }
        if (mailbox.type == Mailbox.TYPE_INBOX) {
            notifyUriWithSuffix(messageListNotifierUri, encodeId(268435456L, 0).toString())
        }
        if (mailbox.type == Mailbox.TYPE_INBOX || mailbox.type == Mailbox.TYPE_MAIL) {
            val accountParam = encodeId(accountId!!, 0)
            notifyUriWithId(messageListNotifierUri, accountParam)
        }
    }

    // Notifies at most once per window for each mailbox; the message code is derived from the mailbox id
    private fun delayNotifyConversation(mailboxId: Long) {
        // Key example: mailbox 7 gives (7 shl 2) + 1 = 29. The first call notifies messageUri/7
        // and blocks key 29 for 2000 ms; calls inside that window are dropped, not postponed.
        val what = (mailboxId.toInt() shl 2) + 1
        CoroutineContexts.scope().launch(Dispatchers.Default) {
            mutex.withLock {
                // The coroutine runs on Dispatchers.Default and asserts that it is off the main
                // thread.
                check(!CoroutineContexts.isMainThread())
                if (isExpired(what)) {
                    notifyUriWithSuffix(messageUri, mailboxId.toString())
                    recordTimestamp(what, 2000L)
                }
            }
        }
    }

    /**
     * Notifies the lists affected by a message change in mailboxId. When the message left
     * oldMailboxId (not -1), that mailbox's folder row is notified too, and with
     * notifyConversation its list as well.
     */
    private fun notifyConversationChange(
            mailboxId: Long,
            oldMailboxId: Long,
            accountId: Long,
            notifyConversation: Boolean,
            values: ContentValues2
    ) {
        applyFlagUpdate(mailboxId, accountId, values, notifyConversation)
        if (oldMailboxId != mailboxId && oldMailboxId != -1L) {
            notifyUriWithId(folderNotifierUri, oldMailboxId)
            if (notifyConversation) {
                notifyUriWithId(messageListNotifierUri, oldMailboxId)
            }
        }
    }

    /**
     * After delayMillis the key's sync is asked for and the key leaves seenKeys.
     */
    private fun delaySync(key: AuthorityKey, delayMillis: Long) {
        CoroutineContexts.scope().launch {
            com.email.sdk.provider.delaySync(delayMillis, key, this@EmailProvider)
        }
    }

    /**
     * Broad refresh after a message change in one mailbox. It notifies the mailbox's folder row
     * and the account's folder list, the type-10 virtual folders of the account and of the
     * combined account, the combined inbox folder, the status URI and the combined drafts list.
     * With notifyConversation it also notifies the message lists of the mailbox and of virtual
     * types 0, 9 and 10 for both accounts. Example: account 5 notifies uifolder/21474836490 for
     * its type-10 folder.
     */
    private fun notifyMessageUris(mailboxId: Long, accountId: Long, notifyConversation: Boolean) {
        notifyUriWithId(folderNotifierUri, mailboxId)
        if (accountId != -1L) {
            notifyUriWithId(accountFoldersNotifierUri, accountId)
        }
        val folderUpdateParam = encodeId(accountId, 10)
        notifyUriWithId(folderNotifierUri, folderUpdateParam)
        notifyUriWithId(folderNotifierUri, encodeId(268435456L, 0))
        notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        val allFoldersParam = encodeId(268435456L, 10)
        notifyUriWithId(folderNotifierUri, allFoldersParam)
        notifyUriWithSuffix(mailboxUri, null)
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 3))
        if (notifyConversation) {
            notifyUriWithId(messageListNotifierUri, mailboxId)
            notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 0))
            notifyUriWithId(messageListNotifierUri, folderUpdateParam)
            notifyUriWithId(messageListNotifierUri, allFoldersParam)
            val conversationAllParam = encodeId(accountId, 9)
            notifyUriWithId(messageListNotifierUri, conversationAllParam)
            val conversationAllFoldersParam = encodeId(268435456L, 9)
            notifyUriWithId(messageListNotifierUri, conversationAllFoldersParam)
            val conversationsParam = encodeId(accountId, 0)
            notifyUriWithId(messageListNotifierUri, conversationsParam)
        }
    }

    /**
     * Deletes the account's attachment files and large body files, then its mailbox rows in one
     * batch. With all=true the Account row is deleted too. Otherwise syncKey is cleared, and an
     * account with a non-zero policyKey gets FLAGS_SECURITY_HOLD. A failing batch is only logged.
     * Finally, the mail service is told about the deletion when the account has an address.
     */
    private fun deleteAccountData(account: Account2?, all: Boolean) {
        if (account == null) {
            return
        }
        if (StringUtils.isEmpty(account.emailAddress)) {
            Logger2.error(TAG, "Could not find email address for account " + account.id)
        }
        val accountId = account.id
        AttachmentUtilities.deleteAttachmentsForAccount(accountId)
        deleteLargeBodies(true, account.id.toString())
        val operations = ArrayList<BatchOperation>()
        val args = arrayOf(account.id.toString())
        val mailboxUri = Mailbox.CONTENT_URI
        val builder = BatchOperation.newDelete(mailboxUri)
        builder.withSelection("accountKey=?", args)
        operations.add(builder.build())
        if (all) {
            val accountUri = Account2.CONTENT_URI
            operations.add(BatchOperation.newDelete(Uri2.withAppendedId(accountUri, account.id)).build())
        } else {
            val values = ContentValues2()
            values.putNull("syncKey")
            if (account.policyKey != null && account.policyKey!!.toInt() != 0) {
                values.put("flags", account.flags or Account2.FLAGS_SECURITY_HOLD)
            }
            val acctUri = Account2.CONTENT_URI
            val updateBuilder = BatchOperation.newUpdate(acctUri)
            updateBuilder.withSelection("_id =?", args)
            updateBuilder.withValues(values)
            operations.add(updateBuilder.build())
        }
        try {
            applyBatch(operations)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error(TAG, "deleteAccountData $e")
        }
        if (!StringUtils.isEmpty(account.emailAddress)) {
            val proxy = MailServiceProxy.getServiceForAccount(account.id)
            proxy?.onAccountDeleted(account.emailAddress)
        }
    }

    /**
     * Refreshes the list notifiers for the mailbox, the account's virtual types 10 and 9, and the
     * combined account's types 0, 10 and 9. Used when a list-visible detail changed: snippet,
     * attachment flag or load state.
     */
    private fun notifyFolderChange(folderId: Long, accountId: Long) {
        val folderConversationListId = encodeId(accountId, 10)
        val folderMessageListId = encodeId(accountId, 9)
        val allFoldersConversationListId = encodeId(268435456L, 10)
        val allFoldersMessageListId = encodeId(268435456L, 9)
        val messageListNotifierUri = messageListNotifierUri
        notifyUriWithId(messageListNotifierUri, folderId)
        notifyUriWithId(messageListNotifierUri, folderConversationListId)
        notifyUriWithId(messageListNotifierUri, folderMessageListId)
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 0))
        notifyUriWithId(messageListNotifierUri, allFoldersConversationListId)
        notifyUriWithId(messageListNotifierUri, allFoldersMessageListId)
    }

    /**
     * Deletes one row by id (segment 1) for the single-row delete codes and sends the matching
     * notifications. Values needed afterwards are read before the row goes: the mailbox's account
     * for 4097, the FilterRule.getIdByAccountKey value for 90113, and for 8193 the message's
     * attachment count and its large body files. Returns the id and the deleted row count.
     */
    internal fun executeQuery(
        uri: Uri2,
        type: Int,
        table: String?,
        selection: String?,
        selectionArgs: Array<Any?>?
    ): Pair<String?, Int> {
        val queryId = uri.getPathSegments()[1] as String?
        var attachmentCount = 0
        val parentAccountId: Long?
        if (type == 4097) {
            parentAccountId = Mailbox.getAccountIdForMailbox(queryId)
        } else if (type == 90113) {
            parentAccountId = FilterRule.getIdByAccountKey(queryId)!!
        } else {
            if (type == 8193) {
                if (queryId != null) {
                    deleteLargeBodies(false, queryId)
                }
                val message = if (queryId == null) null else EmailContent.EmailMessage.restoreWithId(queryId.toLong())
                if (message != null) {
                    attachmentCount = message.attachmentCount
                }
            }
            parentAccountId = -1L
        }
        // The id is bound as the first argument, followed by the caller's selection arguments.
        // buildSelectWhere ANDs the selection in parentheses, for example "_id=? AND
        // (flagRead=0)".
        val rc = getMessageDatabase().delete(table, buildSelectWhere("_id=?", selection), arrayOf(queryId, *(selectionArgs ?: emptyArray())))
        when (type) {
            1 -> {
                notifyUriWithSuffix(accountNotifierUri, queryId)
                WpsQueryHandler.notifyChange(allAccountsNotifierUri)
            }
            4097 -> {
                val mailboxId = queryId!!.toLong()
                notifyMessageUris(mailboxId, parentAccountId!!, false)
            }
            8193 -> if (rc > 0 && attachmentCount != 0) {
                notifyAttachmentChange(attachmentCount)
            }
            12289 -> notifyUriWithSuffix(attachmentNotifierUri, queryId)
            90113 -> notifyUriWithId(filterRuleNotifierUri, parentAccountId!!)
        }
        return Pair(queryId, rc)
    }

    /**
     * Refreshes the folder lists of the account and of the combined account. With updateQueries it
     * also refreshes the message lists of the mailbox, of virtual types 10 and 9 for both
     * accounts, and of the combined inbox.
     */
    private fun notifyMailboxMessage(mailboxId: Long, accountId: Long, updateQueries: Boolean) {
        notifyUriWithId(accountFoldersNotifierUri, accountId)
        notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        val folderConversationList = encodeId(accountId, 10)
        val folderMessageList = encodeId(accountId, 9)
        val allConversations = encodeId(268435456L, 10)
        val allMessages = encodeId(268435456L, 9)
        if (updateQueries) {
            val messageListNotifierUri = messageListNotifierUri
            notifyUriWithId(messageListNotifierUri, mailboxId)
            notifyUriWithId(messageListNotifierUri, folderConversationList)
            notifyUriWithId(messageListNotifierUri, folderMessageList)
            notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 0))
            notifyUriWithId(messageListNotifierUri, allConversations)
            notifyUriWithId(messageListNotifierUri, allMessages)
        }
    }

    /**
     * Deletes by selection for the table-wide delete codes. For messages (8192), the caller can
     * name notifyMailboxID and notifyAccountID to get notifyMessageUris; non-numeric values skip
     * that notification. Filter rule deletes (90112) notify the rule list of notifyAccountID.
     */
    internal fun executeSql(
            table: String?,
            selection: String?,
            selectionArgs: Array<Any?>?,
            type: Int,
            uri: Uri2
    ): Int {
        val count = getMessageDatabase().delete(table, selection, selectionArgs)
        if (type == 8192) {
            if (!StringUtils.isEmpty(uri.getQueryParameter("notifyMailboxID")) &&
                !StringUtils.isEmpty(uri.getQueryParameter("notifyAccountID"))
            ) {
                try {
                    val accountId = uri.getQueryParameter("notifyAccountID")!!.toLong()
                    val mailboxId = uri.getQueryParameter("notifyMailboxID")!!.toLong()
                    notifyMessageUris(mailboxId, accountId, true)
                    return count
                } catch (e: Exception) {
                    return count
                }
            }
        }
        if (type == 90112) {
            val accountId = uri.getQueryParameter("notifyAccountID")
            notifyUriWithSuffix(filterRuleNotifierUri, accountId)
        }
        return count
    }

    private fun notifyMailboxUris(mailboxId: Long, accountId: Long?, mailboxType: Int) {
        notifyUriWithId(messageListNotifierUri, mailboxId)
        notifyUriWithId(folderNotifierUri, mailboxId)
        if (accountId != null && accountId != -1L) {
            notifyUriWithId(accountFoldersNotifierUri, accountId)
        }
        if (mailboxType == Mailbox.TYPE_DRAFTS) {
            val combinedId = encodeId(268435456L, 3)
            notifyUriWithId(messageListNotifierUri, combinedId)
            notifyUriWithId(folderNotifierUri, combinedId)
            notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        }
        if (mailboxType == Mailbox.TYPE_INBOX) {
            notifyUriWithId(folderNotifierUri, encodeId(268435456L, 0))
            notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        }
        if (mailboxType == Mailbox.TYPE_INBOX || mailboxType == Mailbox.TYPE_MAIL) {
            val accountKey = accountId!!
            notifyUriWithId(folderNotifierUri, encodeId(accountKey, 10))
            notifyUriWithId(folderNotifierUri, encodeId(268435456L, 10))
            notifyUriWithId(messageListNotifierUri, encodeId(accountKey, 0))
        }
    }


    /**
     * Records which sync setting an account or mailbox update changed. Lookback is checked first,
     * so a change of both reports LOOKBACK_CHANGE.
     */
    private enum class ESyncParamsChanged {
        NONE, LOOKBACK_CHANGE, INTERVAL_CHANGE
    }



    /**
     * Deletes the files that hold the bodies of truncated messages (turncated='1'), whose
     * htmlContent and textContent store file paths (see spillLargeBodies). byAccount selects by
     * account id; otherwise key is a message id. Errors are logged and swallowed, and the Body
     * rows are left in place.
     */
    internal fun deleteLargeBodies(byAccount: Boolean, key: String?) {
        var cur: WarpCursor? = null
        try {
            val sql = if (byAccount) "select htmlContent, textContent from Body where Body.messageKey in (select _id from Message where turncated='1' and accountKey = ?)" else "select htmlContent, textContent from Body where Body.messageKey in (select _id from Message where turncated='1' and _id = ?)"
            cur = getMessageDatabase().selectRaw(sql, bindArgs = arrayOf<Any?>(key))
            if (cur!!.getCount() == 0) {
                cur.close()
                return
            } else {
                val toDelete = ArrayList<String>()
                while (cur.moveToNext()) {
                    var v = cur.getString(0)
                    if (v != null && !StringUtils.isEmpty(v)) {
                        toDelete.add(v)
                    }
                    v = cur.getString(1)
                    if (v != null && !StringUtils.isEmpty(v)) {
                        toDelete.add(v)
                    }
                }
                FileStorage.deleteFiles(toDelete)
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "delete large body exception")
        } finally {
            cur?.close()
        }
    }

    /**
     * Notifies once for each id in a comma-separated list, so "3,4" gives two calls; a non-numeric
     * part throws.
     */
    private fun applyToMessageIds(vals: ContentValues2, acctId: Long, msgIds: String?) {
        if (StringUtils.isEmpty(msgIds)) return
        val parts = msgIds?.split(",")?.toTypedArray()
        if (parts.isNullOrEmpty()) return
        for (idStr in parts) {
            val msgId = idStr.toLong()
            applyFlagUpdate(msgId, acctId, vals, true)
        }
    }

    /**
     * For a single message (8193) this removes its large body files and its Body row. For other
     * codes, when a Body table exists, it removes Body rows whose message is gone, using EXCEPT
     * against the Message ids.
     */
    internal fun deleteOrphanBodies(type: Int, accountId: String?) {
        if (type == 8193) {
            if (accountId != null) {
                deleteLargeBodies(false, accountId)
            }
            getMessageDatabase().execSql("delete from Body where messageKey=$accountId")
        } else if (hasSubTable()) {
            // Orphan body cleanup
            val bodyOrphans = "delete from Body where messageKey in (select messageKey from Body except select _id from Message)"
            getMessageDatabase().execSql(bodyOrphans)
        }
    }

    /**
     * Chooses the notifications for the changed columns; only the first matching group runs. Read,
     * folder, starred and mailboxKey changes go to notifyMailboxMessage, and so does a
     * flagFavorite change on its own. Snippet, attachment and load changes go to
     * notifyFolderChange, but only when flag is true. The first argument becomes the mailbox id of
     * those calls.
     */
    private fun applyFlagUpdate(messageId: Long, accountId: Long, values: ContentValues2?, flag: Boolean) {
        values!!
        when {
            values.containsKey("flagRead") ||
                values.containsKey("read") ||
                values.containsKey("rawFolders") ||
                values.containsKey("starred") ||
                values.containsKey("mailboxKey") -> { notifyMailboxMessage(messageId, accountId, flag) }
            values.containsKey("flagFavorite") || values.containsKey("starred") ->
                notifyMailboxMessage(messageId, accountId, flag)

            values.containsKey("snippet") ||
                values.containsKey("snippet") ||
                values.containsKey("flagAttachment") ||
                values.containsKey("hasAttachments") ||
                values.containsKey("flagLoaded") ->
                if (flag) {
                    notifyFolderChange(messageId, accountId)
                }
        }
    }

    /**
     * Serves eventAccount/#: the events of the account's messages (left join on Message), ANDed
     * with the caller's selection. A non-numeric segment is treated as account 0.
     */
    private fun querySystemEvents(
        accountId: Uri2,
        selection: String?,
        args: Array<Any?>?
    ): SqlCursor {
        val acctId = try {
            accountId.getLastPathSegment()!!.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
        val selExpr = if (StringUtils.isEmpty(selection)) {
            "accountKey=$acctId"
        } else selection + " AND accountKey=" + acctId
        val q = "select  Event._id AS _id,messageKey,allDay,rrule,dtstamp,dtstart,originalInstanceTime,duration,dtend,eventLocation,sync_data4,title,attendees,organizer,exdate,exrule,rdate,sync_data2,description,eventTimezone,method,eventState,sequence from Event left join Message on Event.messageKey=Message._id where " + selExpr
        return getMessageDatabase().selectRaw(q, bindArgs = args)
    }

    private fun refreshCachedAccount(id: Long?) {
        if (id == null) return
        notifyAccountChange(id)
    }

    /**
     * Sets each mailbox's parentKey to the _id of the mailbox in the same account whose serverId
     * equals its parentServerId. Mailboxes without a match, or with parentKey 0, get -1. Example:
     * a child with parentServerId "X" in account 5 gets the _id of account 5's mailbox whose
     * serverId is "X".
     */
    private fun fixParentKeys() {
        Logger2.d(TAG, "Fixing parent keys")
        getMessageDatabase().execSql("update Mailbox set parentKey=(select _id from Mailbox as b where Mailbox.parentServerId=b.serverId and Mailbox.parentServerId not null and Mailbox.accountKey=b.accountKey)")
        getMessageDatabase().execSql("update Mailbox set parentKey=-1 where parentKey=0 or parentKey is null")
    }

    /**
     * SQL for one account row. Columns come from buildAccountProjection, except those computed
     * here and inlined as literals: capabilities, mimeType, default_inbox, syncStatus, type and
     * protocol. whereSql is the account id, used for the lookups and bound again to _id=?.
     * syncStatus is 8 when findMailboxOfType reports -1 for the inbox, and 0 for any other value,
     * null included.
     */
    private fun buildAccountQuery(
        projection: Array<String>?,
        whereSql: String
    ): String {
        val extras = ContentValues2()
        val acctId = whereSql.toLong()
        val wanted = projection?.toList()?.toSet() ?: HashSet()
        if (wanted.contains("capabilities")) {
            extras.put("capabilities", getCapabilities(acctId))
        }
        if (wanted.contains("mimeType")) {
            extras.put("mimeType", "application/email-ls")
        }
        val inboxId = Mailbox.findMailboxOfType(acctId, Mailbox.TYPE_INBOX)
        if (wanted.contains("default_inbox") && (inboxId == null || inboxId != -1L)) {
            val uri = inboxId?.let { buildUri("uifolder", it.toString()) }
            extras.put("default_inbox", uri)
        }
        if (wanted.contains("syncStatus")) {
            if (inboxId == null || inboxId != -1L) {
                extras.put("syncStatus", 0)
            } else {
                extras.put("syncStatus", 8)
            }
        }
        if (wanted.contains("type")) {
            val info = MailServiceProxy.getServiceInfoForAccount(acctId)
            val typeString = info?.getType() ?: "unknown"
            extras.put("type", typeString)
        }
        if (wanted.contains("protocol")) {
            extras.put("protocol", Account2.getProtocol(acctId))
        }
        return appendProjection(buildAccountProjection(), projection, extras).append(" FROM Account WHERE _id=?").toString()
    }

    /**
     * Copies mailbox rows into builder in projection order and rewrites four columns. name goes
     * through Folder2.folderName with the mailbox type. capabilities comes from
     * getMailboxCapabilities with the value of Folder2.typeFromMailboxType. persistentId becomes
     * Base64 of its value, or empty when null. loadMoreUri becomes null when the folder type is
     * not 8 and the service info says load more is unsupported. Columns missing from the cursor
     * are null.
     */
    @OptIn(io.ktor.util.InternalAPI::class)
    private fun readAccountRows(cursor: WarpCursor, builder: CursorBuilder, id: Long?, projection: Array<String>?) {
        val idIndex = cursor.getColumnIndex("_id")
        val typeIndex = cursor.getColumnIndex("type")
        val nameIndex = cursor.getColumnIndex("name")
        val capabilitiesIndex = cursor.getColumnIndex("capabilities")
        val persistentIdIndex = cursor.getColumnIndex("persistentId")
        val loadMoreUriIndex = cursor.getColumnIndex("loadMoreUri")
        val type = Account2.getProtocol(id)
        val info = MailServiceProxy.getServiceInfo(type)
        while (cursor.next()) {
            val row = builder.newRow()
            val mailboxType = cursor.getInt(typeIndex) ?: 0
            val folderType = Folder2.typeFromMailboxType(mailboxType)
            for (col in projection!!) {
                val colIndex = cursor.getColumnIndex(col)
                if (colIndex == -1) {
                    row.add(null)
                } else {
                    val value = cursor.getString(colIndex)
                    val handled = when (colIndex) {
                        nameIndex -> {
                            row.add(Folder2.folderName(mailboxType, value))
                            true
                        }
                        capabilitiesIndex -> {
                            row.add(getMailboxCapabilities(info, folderType, cursor.getLong(idIndex)))
                            true
                        }
                        persistentIdIndex -> {
                            row.add(value?.encodeBase64() ?: "")
                            true
                        }
                        loadMoreUriIndex -> {
                            if (folderType != 8 && (info != null && !info.supportsLoadMore())) {
                                row.add(null)
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                    if (!handled) row.add(value)
                }
            }
        }
    }

    /**
     * One attachment row by id, with supportsDownloadAgain fixed to 1.
     */
    private fun buildAttachmentQuery(projection: Array<String>?, idString: String): String {
        // Fails on a non-numeric id before the query is built
        idString.toLong()
        val extras = ContentValues2(1)
        extras.put("supportsDownloadAgain", 1)
        return appendProjection(getAttachmentProjection(), projection, extras).append(" FROM ")
            .append("Attachment")
            .append(" WHERE ")
            .append("_id")
            .append(" =? ")
            .toString()
    }

    /**
     * Requests a manual, forced, expedited sync of the whole account, with pushOnly passed as
     * __push_only__. Status reports come back through the sync_status callback.
     */
    private fun startSync(accountId: Long, pushOnly: Boolean) {
        val extras = Bundle2()
        extras.putBoolean(EmailServiceStub.manualKey(), true)
        extras.putBoolean(EmailServiceStub.forceKey(), true)
        extras.putBoolean("expedited", true)
        extras.putBoolean("__push_only__", pushOnly)
        extras.putString("callback_uri", EmailContent.contentUri().toString())
        extras.putString("callback_method", "sync_status")
        SyncDispatcher.requestSync(accountId, extras)
    }

    /**
     * SQL for one mailbox row from the folder projection. The mailbox of the running search gets a
     * load-more URI and capabilities 32. Other mailboxes get a load-more URI when the protocol's
     * service supports it, capabilities from getMailboxCapabilities, and persistentId as Base64 of
     * serverId when it is requested or no projection is given. These values are inlined as quoted
     * literals; a missing mailbox row leaves only the projection.
     */
    @OptIn(io.ktor.util.InternalAPI::class)
    private fun buildMailboxQuery(projection: Array<String>?, whereSql: String): String {
        val folderId = whereSql.toLong()
        val extras = ContentValues2(3)
        if (currentSearchParams != null && folderId == currentSearchParams!!.searchMailboxId) {
            extras.put("loadMoreUri", buildUri("uiloadmore", folderId.toString()))
            extras.put("capabilities", 32)
            return appendProjection(getFolderProjection(), projection, extras).append(" FROM Mailbox WHERE _id=?").toString()
        }
        val mailbox = Mailbox.restoreMailboxWithId(folderId)
        if (mailbox != null) {
            val protocol = Account2.getProtocol(mailbox.accountKey)
            val info = MailServiceProxy.getServiceInfo(protocol!!)
            if (info != null && info.supportsLoadMore()) {
                extras.put("loadMoreUri", buildUri("uiloadmore", folderId.toString()))
            }
            extras.put("capabilities", getMailboxCapabilities(info, mailbox.type, folderId))
            val needPersistent = projection?.any { StringUtils.isEqual(it, "persistentId") } ?: true
            if (needPersistent) {
                val persistentId = mailbox.serverId
                extras.put("persistentId", persistentId?.encodeBase64())
            }
        }
        return appendProjection(getFolderProjection(), projection, extras).append(" FROM Mailbox WHERE _id=?").toString()
    }

    /**
     * Only EAS accounts that already have a sync key are resynced after a lookback or interval
     * change. An interval change to -2 requests a push-only sync. Returns whether a sync was
     * started.
     */
    private fun restartSyncIfNeeded(values: ContentValues2?, accountId: Long, changeFlags: ESyncParamsChanged): Boolean {
        if (changeFlags == ESyncParamsChanged.NONE) return false
        val newInterval = values!!.getAsInteger("syncInterval")
        val intervalChangedPushOnly = newInterval != null && newInterval == -2 && changeFlags == ESyncParamsChanged.INTERVAL_CHANGE
        val acct = Account2.restoreAccountWithId(accountId) ?: return false
        if ("eas".equals(acct.getProtocol(), ignoreCase = true) && !EmailContent.isEmptySyncKey(acct.syncKey)) {
            startSync(accountId, intervalChangedPushOnly)
            return true
        }
        return false
    }

    /**
     * SQL for one message with its body. Extras inline the quote position, the event intent URI
     * (flag 4) and the attachment list URI with MessageLoaded=true or false. Attachments are
     * serialised as JSON and become the QueryPair's selection, which is bound to the '?' that the
     * '@?' extra puts into the attachments column.
     */
    private fun buildMessageQuery(projection: Array<String>?, whereSql: String): QueryPair {
        val messageId = whereSql.toLong()
        val message = EmailContent.EmailMessage.restoreWithId(messageId)
        val extras = ContentValues2()
        val selectionFragment = if (message != null) {
            val attachments = EmailContent.Attachment2.restoreForMessage(messageId, true, false)
            val attSelection = if (attachments.isNotEmpty()) {
                val attList = ArrayList<Attachment>()
                for (a in attachments) {
                    if (a != null) {
                        val att = Attachment()
                        att.setId(a.id)
                        att.setName(a.fileName)
                        att.setContentUri(if (a.contentUri != null) AttachmentUri(android.net.Uri.parse(a.contentUri)) else null)
                        att.setContentType(a.mimeType)
                        att.setSize(a.size)
                        att.setUri(getUri("uiattachment", a.id))
                        att.setFlags(a.flags)
                        att.setContentId(a.contentId)
                        att.setSign(a.signed)
                        attList.add(att)
                    }
                }
                extras.put("attachments", "@?")
                Attachment.toJson(attList)
            } else null
            // Example: quoteIndex 16777336 has bit 0x1000000, so appendRefMessageContent is 1 and
            // quotedTextStartPos is 120. A quoteIndex of 0 writes neither value.
            if (message.quoteIndex != 0) {
                // Bit 0x1000000 marks appending the referenced message, the low 24 bits hold the quote start
                if (message.quoteIndex and 0x1000000 != 0) {
                    extras.put("appendRefMessageContent", 1)
                } else {
                    extras.put("appendRefMessageContent", 0)
                }
                extras.put("quotedTextStartPos", message.quoteIndex and 0xffffff)
            }
            if (message.flags and 4 != 0) {
                extras.put("eventIntentUri", "content://ui.email2.android.com/event/" + message.id)
            }
            extras.put("attachmentListUri", getUri("uiattachments", messageId).buildUpon().appendQueryParameter("MessageLoaded", if (message.flagLoaded == EmailContent.EmailMessage.FLAG_LOADED_COMPLETE) "true" else "false").build().toString())
            attSelection
        } else null
        return QueryPair(
            appendProjection(getMessageProjection(), projection, extras).append(" FROM Message LEFT JOIN Body ON messageKey=Message._id WHERE Message._id=?").toString(),
            selectionFragment
        )
    }

    /**
     * Starts the search on Dispatchers.IO through the package-level runSearchQuery and returns at
     * once.
     */
    private fun runSearchQuery(accountId: Long, mailboxId: Long) {
        Logger2.d(TAG, "runSearchQuery. account: $accountId mailbox id: $mailboxId")
        CoroutineContexts.scope().launch(Dispatchers.IO) {
            com.email.sdk.provider.runSearchQuery(accountId, mailboxId, this@EmailProvider)
        }
    }



    /**
     * Generic notification for a changed table URI from getContentUriForMatch. That URI is null
     * for tables other than accounts and messages, and then nothing is sent here.
     */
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
            if (flagSeen == true && flagRead == true) {
                return
            }
        }
        WpsQueryHandler.notifyChange(uri)
    }


    /**
     * Requests a manual, forced sync of one mailbox, with syncType as the delta message count; the
     * mailbox must not be null.
     */
    private fun setSyncFlags(mailbox: Mailbox?, syncType: Int) {
        val id: Long = mailbox?.id!!
        val bundle: Bundle2 = Mailbox.createSyncBundle(id)
        bundle.putBoolean(EmailServiceStub.manualKey(), true)
        bundle.putBoolean(EmailServiceStub.forceKey(), true)
        bundle.putBoolean("expedited", true)
        bundle.putInt("__deltaMessageCount__", syncType)
        bundle.putString("callback_uri", EmailContent.contentUri().toString())
        bundle.putString("callback_method", "sync_status")
        val accountKey = mailbox!!.accountKey
        SyncDispatcher.requestSync(accountKey, bundle)
    }

    /** Drafts, outbox, sent, trash and spam: the mailboxes that hold no incoming mail. */
    private fun isSpecialMailbox(mailboxId: Long?): Boolean {
        val type = Mailbox.restoreMailboxWithId(mailboxId ?: return false)?.type ?: return false
        return type == Mailbox.TYPE_DRAFTS || type == Mailbox.TYPE_OUTBOX || type == Mailbox.TYPE_SENT || type == Mailbox.TYPE_TRASH || type == Mailbox.TYPE_JUNK
    }

    // Capability flags of a mailbox, from its type and the account's service
    private fun getMailboxCapabilities(serviceInfo: MailServiceProxy.ServiceInfo?, mailboxType: Int, mailboxId: Long?): Int {
        // Worked example: an inbox of a non-POP3 service that offers folder operations but no
        // extra capability gives 32 | 8 | 0x4000 = 16424. Without folder operations, the mask
        // removes 0x14008 and leaves 32. Trash is fixed at 18472 and, when its id is given, gains
        // 0x1000 as a special mailbox.
        if (mailboxType == Mailbox.TYPE_SEARCH) {
            return 32
        }
        var capabilities = if (mailboxType != Mailbox.TYPE_DRAFTS) {
            32
        } else {
            0
        }
        if (serviceInfo != null && serviceInfo.offersExtraCapability) {
            capabilities = capabilities or 0x200
        }
        if (mailboxType == Mailbox.TYPE_INBOX || mailboxType == Mailbox.TYPE_MAIL || mailboxType == Mailbox.TYPE_TRASH || mailboxType == Mailbox.TYPE_JUNK) {
            capabilities = capabilities or 8
            if (serviceInfo == null || "pop3" != serviceInfo.protocol || mailboxType != Mailbox.TYPE_INBOX) {
                capabilities = capabilities or 0x4000
            }
        }
        if (mailboxType == 32) {
            capabilities = capabilities or 0x4000
        }
        if (mailboxType == Mailbox.TYPE_TRASH) {
            capabilities = 18472
        }
        if (isSpecialMailbox(mailboxId)) {
            capabilities = capabilities or 0x1000
        }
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
        // Each present parameter ANDs one more clause onto selection, in this order. Example:
        // chatkey=12 and flagRead=unread with no selection give " chatkey='12' and flagRead=0 ".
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
                // A sender matches either as <address> inside the list or as the whole list,
                // compared in lower case; escapeSpecialChars prepares the LIKE pattern used with
                // escape '/'.
                selection = StringFormatter.format(" ( %s ) And (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') ", selection, "fromList", Utilities.escapeSpecialChars(fromList), "fromList", fromList)
            } else {
                selection = StringFormatter.format(" (lower(%s) like '%%<%s>%%' or lower(%s)='%s')", "fromList", Utilities.escapeSpecialChars(fromList), "fromList", fromList)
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
            val toListk = Utilities.escapeSpecialChars(toList)
            if (!TextUtils2.isEmpty(selection)) {
                // The toList value is matched the same way against toList, ccList and bccList,
                // ORed together.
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
                // messageType primary selects messageType 1, circular selects 2 or 999, and any
                // other value selects 0. fromAddress then adds an exact sender match.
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
            if (keys.contains("fromAddress")) {
                val fromAddress = uri.getQueryParameter("fromAddress")?.replace("'", "''")
                selection = StringFormatter.format("%s and %s= '%s'", selection, "fromAddress", fromAddress)
            }
        }

        if (keys.contains("searchFilter")) {
            val searchFilter = uri.getQueryParameter("searchFilter")
            val selectKey = uri.getQueryParameter("searchtype")
            // searchtype picks the columns the search text is matched in: from, to, subject, or
            // all of them otherwise. Each column gets a LIKE '%text%' with '/' escapes, and the
            // tests are ORed together.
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
                mSearchKey = Utilities.escapeSpecialChars(mSearchKey!!.replace("'", "''"))
            }

            val accountKey = uri.getQueryParameter("accountKey")
            for (column in queryColumns) {
                if (!StringUtils.isEmpty(seletionURI)) {
                    seletionURI += " or "
                }
                seletionURI += StringFormatter.format(" %s like '%%%s%%' escape '/' ", column, mSearchKey)
            }

            if (keys.contains("addSearchBoxMessage")) {
                // addSearchBoxMessage also admits every message in the account's type 8 mailboxes.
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
        return selection
    }

    // Renders a value as an SQL string literal, or as null when there is no value
    private fun sqlLiteral(value: String?): String {
        // Example: O'Neil becomes 'O''Neil'.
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

    /**
     * Stores now + offsetMillis as the key's expiry, which isExpired reads.
     */
    private fun recordTimestamp(eventType: Int, offsetMillis: Long) {
        cache.put(eventType, getCurrentTimeMillis() + offsetMillis)
    }

    // Runs the maintenance steps in this order
    private fun runMaintenance() {
        resetMailboxSyncStatus()
        fixParentKeys()
        notifyAllUris()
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
                // The message is restored once and reused for the text body. Without a stored
                // message, the body stays inline. The file path replaces the content in values, so
                // the Body row stores the path.
                if (html.length > 700000) {
                    message = EmailContent.EmailMessage.restoreWithId(messageId)
                    if (message != null) {
                        // flagTruncated is written through markTruncated only when it is not
                        // already 1.
                        if (message.flagTruncated != 1) {
                            markTruncated(messageId, 1)
                        }
                        val filename: String = FileStorage.buildBodyFilePath(message.accountKey, message.mailboxKey, message.serverId, message.timeStamp, true)
                        FileStorage.writeToFile(html, filename)
                        values.putString("htmlContent", filename)
                    }
                }
            }
        }

        if (values.containsKey("textContent")) {
            val text = values.getAsString("textContent")
            if (text != null) {
                if (text.length > 700000) {
                    if (message == null) {
                        message = EmailContent.EmailMessage.restoreWithId(messageId)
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
        return message
    }

    // Stores large bodies in files for the message given by messageKey, if the values have one
    private fun spillLargeBodiesForMessageKey(values: ContentValues2?): EmailContent.EmailMessage? {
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
        // Later parameters replace earlier ones, so with filter, filterMe and filterCc all present
        // only the filterCc clause is used. filter=0 means unread or flagCache 3. filterMe and
        // filterCc match the given text in toList or ccList, and "all" matches any visible
        // account's address. The result starts with " and" so it can be appended to a WHERE, or is
        // empty.
        var filterClause: String? = null

        if (keys.contains("filter")) {
            val flag = uri.getQueryParameter("filter")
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

        return if (TextUtils2.isEmpty(filterClause)) {
            ""
        } else " and" + filterClause
    }

    /**
     * Serves uisearchrefresh/#: re-lists the account's search mailbox (created when missing)
     * without starting a search.
     */
    fun querySearchMailbox(uri: Uri2, projection: Array<String>?, selection: String?): SqlCursor? {
        val accountId = uri.getLastPathSegment()!!.toLong()
        val searchMailbox = getSearchMailbox(accountId)
        return dispatchQueryHandler(36866, Uri2.withAppendedId(Mailbox.CONTENT_URI, searchMailbox.id), projection, selection, false, false)
    }

    /**
     * Serves uisearch/#: runs or continues a server search and lists the search mailbox. init
     * starts a new SearchRequest from the source mailbox (the mailboxId parameter or the inbox);
     * without init an existing request moves on by 10. EAS stops asking the server once totalCount
     * reaches the request's limit, and on init stores the result count as the search mailbox's
     * totalCount. IMAP searches on the server and stores the request's totalCount. A missing query
     * parameter throws.
     */
    fun querySearch(uri: Uri2, projection: Array<String>?, selection: String?): SqlCursor? {
        val keys = uri.getQueryParameterNames()
        if (keys.contains("offset")) {
            // The offset is only parsed, its value is not used here
            Integer.parseInt(uri.getQueryParameter("offset")!!)
        }
        val isInit = keys.contains("init")
        val startDate: Date? = if (keys.contains("startTime")) {
            DateTime.fromUnix(uri.getQueryParameter("startTime")!!.toLong()).date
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
            Mailbox.restoreMailboxWithId(uri.getQueryParameter("mailboxId")!!.toLong())
        } else {
            Mailbox.restoreMailboxOfType(accountId, Mailbox.TYPE_INBOX)
        }
        if (sourceMailbox == null) {
            return null
        }
        val query = uri.getQueryParameter("query")
                ?: throw IllegalArgumentException("No query parameter in search query")
        val searchMailbox: Mailbox = getSearchMailbox(accountId)
        val searchMailboxId = searchMailbox.id
        if (currentSearchParams != null && !isInit) {
            // A follow-up request loads the next page of the running search
            val params = currentSearchParams!!
            params.offset = params.offset + 10
            currentSearchParams!!.requestTime = requestTime
        } else {
            currentSearchParams = SearchRequest(sourceMailbox.id, query, searchMailboxId, null, startDate, searchType, requestTime, null)
            Logger2.log(TAG, "deleting existing search results.")
        }
        val protocol = Account2.getProtocol(accountId)
        if ("eas" == protocol) {
            if (currentSearchParams!!.limit != -1) {
                val totalCount = currentSearchParams!!.totalCount
                if (totalCount >= currentSearchParams!!.limit) {
                    return dispatchQueryHandler(36866, Uri2.withAppendedId(Mailbox.CONTENT_URI, searchMailbox.id), projection, selection, false, true)
                }
            }
            val resultCount = (MailServiceProxy.getServiceForAccount(accountId)?.searchMessages(accountId, currentSearchParams, searchMailboxId) ?: 0)
            if (isInit) {
                val values = ContentValues2(1)
                values.putInt("totalCount", resultCount)
                update(Uri2.withAppendedId(Mailbox.CONTENT_URI, searchMailboxId), values, null, null)
            } else if (resultCount == 0) {
                // Nothing found: search again from the start, from the search mailbox's time
                currentSearchParams!!.offset = 0
                currentSearchParams!!.startDate = DateTime.fromUnix(searchMailbox.syncTime).date
                (MailServiceProxy.getServiceForAccount(accountId)?.searchMessages(accountId, currentSearchParams, searchMailboxId) ?: 0)
            }
        } else if ("imap".equals(protocol, ignoreCase = true)) {
            currentSearchParams!!.searchOnServer = true
            val proxy: EmailServiceProxy? = MailServiceProxy.getServiceForAccount(accountId)
            if (proxy != null) {
                proxy.searchMessages(accountId, currentSearchParams, searchMailboxId)
            }
            val totalCount = currentSearchParams!!.totalCount
            val values = ContentValues2(1)
            values.putInt("totalCount", totalCount)
            update(Uri2.withAppendedId(Mailbox.CONTENT_URI, searchMailboxId), values, null, null)
        }
        return dispatchQueryHandler(36866, Uri2.withAppendedId(Mailbox.CONTENT_URI, searchMailbox.id), projection, selection, false, true)
    }




    /**
     * Entry point for reads. The URI is matched and contact and eml URIs are delegated; the code
     * then picks a branch. Plain table codes select with the caller's columns and selection,
     * single-row codes add _id=<id>, and the ui codes build their cursors in dispatchQueryHandler
     * and related helpers. bindArgs is the column list and sql the selection; the limit parameter
     * becomes the SQL limit.
     */
    override fun query(
        uri: Uri2?,
        bindArgs: Array<String>?,
        sql: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): SqlCursor? {
        uri?.let {
            var uri2 = it.normalizeScheme()
            val selectionArgs2 = Utility.toObjectArray(selectionArgs)
            // Non-zero when the returned cursor is registered for notifications on uri2
            var columnIndex: Int = 1
            val match = try {
                matchUri(uri2, "query")
            } catch (e2: IllegalArgumentException) {
                // A trailing id of -1 is matched again as 0; single-item lookups then yield no cursor
                val uri2Str = uri2.toString()
                if (!uri2Str.endsWith("/-1")) {
                    throw e2
                }
                val trimmedUri2 = Uri2.parse(uri2Str.substring(0, uri2Str.length - 2) + "0")
                when (matchUri(trimmedUri2, "query")) {
                    1, 4097, 8193, 12289, 16385, 20481, 24577, 28673, 40961, 45057 -> return null
                    else -> { }
                }
                throw e2
            }
            if (isContactMatch(match)) {
                return queryContacts(uri2, bindArgs, sql, selectionArgs, sortOrder)
            }
            if (isReservedMatch(match)) {
                return EmlAttachmentUtils.instance.queryAttachments(uri2)
            }
            val queryParameter = uri2.getQueryParameter("limit")
            // match shr 12 selects the table: 8193 shr 12 = 2 gives Message, 40960 shr 12 = 10
            // gives Body, and 1048576 shr 12 = 256 gives Event. The ui codes give 9, which maps to
            // the string "null".
            val tableName = tableNames[match shr 12]
            var cursor: SqlCursor? = null
            try {
                when (match) {
                    0, 4096, 8192, 12288, 16384, 20480, 24576, 28672, 45056, 61440, 69632, 73728, 77824, 81920, 86016, 90112, 94208, 1048576 -> {
                        cursor = getMessageDatabase().select(tableName, bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        // Attachment table cursors are registered on the bare attachment URI,
                        // without its query string.
                        if (match == 12288) {
                            uri2 = uri2.buildUpon().clearQuery().build()
                        }
                    }
                    1, 4097, 8193, 12289, 16385, 20481, 24577, 28673, 45057, 61441, 69633, 77825, 81921, 86017, 90113, 94209, 1048577 -> {
                        // The id segment is parsed as a Long and printed back, so only digits
                        // reach the _id clause.
                        val id = java.lang.Long.parseLong(uri2.getPathSegments()[1]!!).toString()
                        cursor = getMessageDatabase().select(tableName, bindArgs, buildSelectWhere("_id=" + id, sql), selectionArgs2, null, null, sortOrder, queryParameter)
                    }
                    4098 -> {
                        cursor = queryMailboxCounts(uri2)
                        columnIndex = 0
                    }
                    4100 -> {
                        cursor = countMessages(uri2)
                        columnIndex = 0
                    }
                    8196 -> {
                        cursor = getMessageDatabase().select("MessageMove", bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        columnIndex = 0
                    }
                    8197 -> {
                        cursor = getMessageDatabase().select("MessageStateChange", bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        columnIndex = 0
                    }
                    4099 -> {
                        cursor = getMaxEmail(uri2)
                        columnIndex = 0
                    }
                    12290 -> {
                        // For attachment/message/#, segment 2 is the message id, and the
                        // attachments are selected by messageKey.
                        val messageKey = java.lang.Long.parseLong(uri2.getPathSegments()[2]!!)
                        cursor = getMessageDatabase().select("Attachment", bindArgs, buildSelectWhere("messageKey=" + messageKey, sql), selectionArgs2, null, null, sortOrder, queryParameter)
                    }
                    36864 -> {
                        cursor = queryMessages(uri2, bindArgs)
                        columnIndex = 0
                    }
                    36865, 36866, 36867, 36870, 36871, 36873, 36874, 36878, 36879, 36881, 36882, 36883, 36886 -> {
                        // seen=TRUE limits message lists to unread, unseen rows.
                        val isSeen = "TRUE".equals(uri2.getQueryParameter("seen"), ignoreCase = true)
                        cursor = dispatchQueryHandler(match, uri2, bindArgs, sql, isSeen, false)
                        columnIndex = 0
                    }

                    36868 -> {
                        cursor = emptyCursor(bindArgs)
                        columnIndex = 0
                    }
                    36869 -> {
                        val folderId = java.lang.Long.parseLong(uri2.getLastPathSegment()!!)
                        // Refreshing the combined inbox syncs every type-0 mailbox. A type 32
                        // mailbox refreshes its account's inbox instead, and any other mailbox is
                        // synced itself.
                        cursor = if (folderId == Companion.encodeId(268435456L, 0)) loadSyncMailboxes() else {
                            val mailbox = Mailbox.restoreMailboxWithId(folderId)
                            startMailboxSync(if (mailbox != null && mailbox.type == 32) Mailbox.restoreMailboxOfType(mailbox.accountKey, Mailbox.TYPE_INBOX) else mailbox, 0)
                        }
                        columnIndex = 0
                    }
                    36872 -> {
                        cursor = loadUiAccounts(bindArgs)
                        cursor?.apply {
                            // Registers on allAccountsNotifierUri instead of the request URI; throws if
                            // allAccountsNotifierUri was never set.
                            CursorUtils.setNotificationUri(this, uri2, allAccountsNotifierUri!!)
                        }
                        columnIndex = 0
                    }
                    36875 -> {
                        cursor = querySearch(uri2, bindArgs, sql)
                        cursor?.apply {
                            CursorUtils.setNotificationUri(this, uri2, searchResultUri!!)
                        }
                        columnIndex = 0
                    }
                    36877 -> {
                        cursor = refreshMailbox(mailboxFromKey(uri2))
                        columnIndex = 0
                    }
                    36885 -> {
                        cursor = querySearchMailbox(uri2, bindArgs, sql)
                        columnIndex = 0
                    }
                    40960, 40961 -> {
                        // The body columns htmlContentUri and textContentUri are replaced by empty
                        // literals ('' as …). The caller's array is changed in place.
                        if (bindArgs != null) {
                            bindArgs.indices.forEach { index ->
                                when {
                                    bindArgs[index].equals(
                                        "htmlContentUri",
                                        ignoreCase = true
                                    ) -> {
                                        bindArgs[index] = "'' as htmlContentUri"
                                    }

                                    bindArgs[index].equals("textContentUri", ignoreCase = true) -> {
                                        bindArgs[index] = "'' as textContentUri"
                                    }
                                }
                            }
                        }
                        cursor = getMessageDatabase().select(tableName, bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        columnIndex = 1
                    }
                    1048578 -> {
                        cursor = querySystemEvents(uri2, sql, selectionArgs2)
                    }
                    else -> {
                        throw IllegalArgumentException("Unknown URI $uri2")
                    }
                }
            } catch (e: SQLiteException) {
                throw e
            } catch (e: RuntimeException) {
                e.printStackTrace()
                throw e
            } finally {
                if (cursor == null) {
                    Logger2.d(TAG, "Query returning null for uri: $uri2, selection: $sql")
                }
            }
            if (columnIndex != 0 && cursor != null) {
                try {
                    CursorUtils.setNotificationUri(cursor, uri2, uri2)
                } catch (e3: Exception) {
                    Logger2.d(TAG, "${uri2.getAuthority()} SecurityException : ${e3.message}")
                    e3.printStackTrace()
                }
            }
            // A cursor that CursorUtils.isNull reports as null after conversion is closed and
            // replaced by null.
            if (cursor != null && CursorUtils.isNull(CursorUtils.toAccountCursor(cursor))) {
                cursor.close()
                cursor = null
            }
            return cursor
        } ?: throw RuntimeException("query uri is null!!")
    }






    /**
     * Entry point for writes. Table codes update by selection, single-row codes by _id plus
     * selection, and the ui codes are delegated. Message writes decode address lists and recompute
     * rawSubject and chatkey. syncedMessage/# also records the change for sync before the row
     * changes. Account and mailbox writes can reschedule or restart syncs. Unless the code is
     * deletedMessage or the count is 0, the table notification and tableUri fire at the end.
     */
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
        val match = matchUri(uri, "update")
        if (isContactMatch(match)) {
            return updateContacts(uri, values!!, selection, selectionArgs)
        }
        val table = match shr 12
        // messageCount is never written through mailbox updates, and the caller's values object
        // loses that key.
        if (match == 4096 || match == 4097) {
            values!!
            values.remove("messageCount")
        }
        val tableName = tableNames[table]
        val count: Int
        when (match) {
            0, 4096, 8192, 12288, 16384, 20480, 28672, 45056, 61440, 69632, 77824, 81920, 86016, 90112,
            94208, 1048576 -> {
                if (match == 12288) {
                    tableUri = EmailContent.Attachment2.NOTIFIER_URI
                    values!!
                    if (values.containsKey("location") && StringUtils.isEmpty(values.getAsString("location"))) {
                        Logger2.error(TAG, "attachment with blank location")
                    }
                }
                val message: EmailContent.EmailMessage?
                val flagsChanged: Boolean
                // For message table updates, the message is found from the last segment, or from
                // the first argument when that segment is not a number and selection is _id=?. It
                // is needed to derive chatkey and to notify the right mailbox.
                if (match == 8192) {
                    decodeAddressLists(values)
                    val lastSegment = uri.getLastPathSegment()
                    message = if (lastSegment != null) {
                        try {
                            EmailContent.EmailMessage.restoreWithId(lastSegment.toLong())
                        } catch (e: NumberFormatException) {
                            if (selection == "_id=?") {
                                try {
                                    EmailContent.EmailMessage.restoreWithId(args[0].toString().toLong())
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
                        // A new subject sets rawSubject to its normalised form and, when the
                        // message is known, chatkey to the hash of its account and rawSubject,
                        // just as insert does.
                        val rawSubject = ConversationUtils.normalizeSubject(values.getAsString("subject"))
                        values.put("rawSubject", rawSubject)
                        if (message != null) {
                            values.putInt(
                                "chatkey",
                                ConversationUtils.computeHash(message.accountKey, rawSubject, false).hashCode()
                            )
                        }
                    }
                    flagsChanged = values.containsKey("flagRead") || values.containsKey("snippet") ||
                        values.containsKey("flagLoaded")
                    // filterBlack=TRUE records the move of the selected ids (args) to the
                    // mailboxKey in values before the update; the isEas parameter decides which
                    // form is used.
                    if ("TRUE".equals(uri.getQueryParameter("filterBlack"), ignoreCase = true)) {
                        val isEas = uri.getQueryParameter("isEas").equals("TRUE", ignoreCase = false)
                        insertUpdateIds(getMessageDatabase(), isEas, values.getAsLong("mailboxKey"), args)
                    }
                } else {
                    message = null
                    flagsChanged = false
                }
                count = getMessageDatabase().update(tableName, values, selection, args)
                if (flagsChanged && count > 0 && message != null) {
                    applyFlagUpdate(message.mailboxKey, message.accountKey, values, true)
                }
            }

            1, 4097, 8193, 8194, 12289, 16385, 20481, 28673, 45057, 61441, 69633, 77825, 81921, 86017, 90113,
            94209, 1048577 -> {
                if (match == 8193) {
                    decodeAddressLists(values)
                }
                var idString: String = if (uri.getPathSegments().size > 1) uri.getPathSegments()[1] else "0"
                var messageId: Long? = -1L
                var accountId: Long? = -1L
                var isEasAccount = false
                var chainId = -1
                if (match == 8193 || match == 8194) {
                    // Reads the protocol, mailboxKey, account id and chatkey of the message.
                    // messageId receives the mailboxKey (column 1) and is used as the mailbox for
                    // notifications and for the delayed-sync key. A lookup error returns 0 without
                    // writing.
                    val cursor = getMessageDatabase().selectRaw(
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
                        Logger2.error(TAG, "update 2 exception : " + e.message)
                        return 0
                    } finally {
                        cursor.close()
                    }
                }
                // An ids parameter replaces idString with the normalised list, so ids=3,4 gives
                // "3,4".
                uri.getQueryParameter("ids")?.let { idString = toIdList(it) }
                if (match == 8194) {
                    if (isEasAccount) {
                        values!!
                        val newMailboxKey = values.getAsLong("mailboxKey")
                        if (newMailboxKey != null) {
                            // EAS moves and flag changes are queued as MessageMove and
                            // MessageStateChange rows, with -1 for a flag that is not changing.
                            populateMessageMove(idString, newMailboxKey)
                        }
                        val flagRead = values.getAsInteger("flagRead")
                        val flagFavorite = values.getAsInteger("flagFavorite")
                        val readValue = flagRead ?: -1
                        val favoriteValue = flagFavorite ?: -1
                        if (flagRead != null || flagFavorite != null) {
                            prepareMessageStateChange(idString, readValue, favoriteValue)
                        }
                        // One sync per authority, account and mailbox is scheduled 30000 ms ahead.
                        // Updates inside that time find the key in seenKeys and schedule nothing
                        // more.
                        if (messageId != null && accountId != null) {
                            val topicKey = uri.getAuthority()!!
                            val updateKey = AuthorityKey(topicKey, accountId, messageId)
                            if (!seenKeys.contains(updateKey)) {
                                seenKeys.add(updateKey)
                                delaySync(updateKey, 30000L)
                            }
                        }
                        // The copy into Message_Updates must run before the row is updated, so
                        // that it keeps the values the message had before the change.
                        if (values.containsKey("mailboxKey")) {
                            getMessageDatabase().execSql(
                                "insert or ignore into Message_Updates select * from Message where _id in(" + idString + ")"
                            )
                        }
                    } else {
                        uri.getQueryParameter("ids")?.let { idString = toIdList(it) }
                        getMessageDatabase().execSql(
                            "insert or ignore into Message_Updates select * from Message where _id in(" + idString + ")"
                        )
                    }
                }
                val mailboxFlags = ESyncParamsChanged.NONE
                var syncParamsChanged = mailboxFlags
                var mailbox: Mailbox? = null
                // Only an account's own values, or an EAS mailbox's values, are compared. Lookback
                // is checked first, and interval only while lookback is unchanged; a null new
                // value counts as changed.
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
                // The row is updated by _id with idString bound, followed by any caller arguments.
                count = getMessageDatabase().update(tableName, values, buildSelectWhere("_id=?", selection), arrayOf(idString, *(args ?: emptyArray())))
                when (match) {
                    1 -> {
                        // Account updates reapply the sync interval, refresh the account row and
                        // list, and restart an EAS sync when lookback or interval changed.
                        setSyncInterval(idString.toLong(), values)
                        notifyUriWithSuffix(accountNotifierUri, idString)
                        WpsQueryHandler.notifyChange(allAccountsNotifierUri)
                        restartSyncIfNeeded(values, idString.toLong(), syncParamsChanged)
                    }

                    // Mailbox updates refresh the mailbox's folder row. A new syncTime also
                    // refreshes the combined inbox folder, folder-list columns refresh the
                    // account's folder list, and changed sync settings start a mailbox sync.
                    4097 -> {
                        if (mailbox != null) {
                            notifyUriWithId(folderNotifierUri, mailbox.id)
                            values!!
                            if (values.containsKey("syncTime")) {
                                notifyUriWithId(folderNotifierUri, encodeId(268435456L, 0))
                            }
                            if (hasMailboxFields(values)) {
                                notifyUriWithId(accountFoldersNotifierUri, mailbox.accountKey)
                            }
                            if (syncParamsChanged != mailboxFlags) {
                                startMailboxSync(mailbox, 0)
                            }
                        }
                    }

                    // Attachment updates notify the attachment service for flag bits 2 or 4.
                    // State, size or isSign changes notify the attachment, the attachment table
                    // and the message's attachment list. This branch returns early and skips the
                    // generic notification at the end.
                    12289 -> {
                        val updateId = idString.toInt().toLong()
                        values!!
                        if (values.containsKey("flags")) {
                            val flags = values.getAsInteger("flags")
                            if (flags != null && (flags and 6) != 0) {
                                attachmentService.attachmentChanged(updateId)
                            }
                        }
                        val stateUpdated =
                            values.containsKey("uiState") || values.containsKey("uiDownloadedSize") ||
                                values.containsKey("isSign")
                        if (stateUpdated) {
                            notifyUriWithSuffix(attachmentNotifierUri, idString)
                            WpsQueryHandler.notifyChange(EmailContent.Attachment2.NOTIFIER_URI)
                            val attaachment = EmailContent.Attachment2.restoreWithId(updateId)
                            if (null != attaachment) {
                                notifyUriWithId(attachmentUri, attaachment.messageKey)
                            }
                        }
                        return count
                    }

                    8193, 8194 -> {
                        // accountId stays -1 when the lookup found no message, and then nothing is
                        // notified. Synced updates also refresh the message's chat and use the
                        // attachment notifier as tableUri.
                        if (count != 0 && accountId != -1L) {
                            notifyChange(uri, accountId, messageId, values)
                            if (match == 8194) {
                                notifyChatChanged(chainId)
                                tableUri = EmailContent.Attachment2.NOTIFIER_URI
                            }
                        }
                    }
                }
            }

            // Serves accountCheck/#: counts the serverIds used by more than one mailbox of the
            // account, so serverIds a, a, b give 1. A failed query returns 1. Nothing is written.
            4 -> {
                val accountKey = uri.getLastPathSegment()
                var cursor: WarpCursor? = null
                try {
                    cursor = getMessageDatabase().selectRaw(
                        "select count(*) from (select count(*) as dupes from Mailbox where accountKey=? group by serverId) where dupes > 1",
                        null,
                        arrayOf<Any?>(accountKey)
                    )
                    return if (cursor.moveToFirst()) {
                        cursor.getInt(0) ?: 0
                    } else {
                        1
                    }
                } catch (e: RuntimeException) {
                    Logger2.error(TAG, "update 2 exception : " + e.message)
                    return 1
                } finally {
                    cursor?.close()
                }
            }

            8196 -> {
                count = getMessageDatabase().update("MessageMove", values, selection, args)
            }

            8197 -> {
                count = getMessageDatabase().update("MessageStateChange", values, selection, args)
            }

            24576 -> {
                count = getMessageDatabase().update(tableName, values, selection, args)
            }

            // Serves uimessage/#, a UI change through uiUpdateMessage. When read, starred or
            // rawFolders change, the message is restored first so that afterwards its chat can be
            // notified, along with either its mailbox or every id in its conversationId list.
            // rawFolders on a message with a server id also clears localMailboxKey.
            36867 -> {
                val messageId = uri.getLastPathSegment()!!.toLong()
                values!!
                val message: EmailContent.EmailMessage?
                if (!values.containsKey("read") && !values.containsKey("starred") && !values.containsKey("rawFolders")) {
                    message = null
                } else {
                    message = EmailContent.EmailMessage.restoreWithId(messageId)
                    if (values.containsKey("rawFolders")) {
                        removeInvalidMailboxKey(values, message)
                    }
                }
                val result = uiUpdateMessage(uri, values)
                if (message != null && result > 0) {
                    notifyChatChanged(message.chatKey)
                    val conversationId = message.conversationId
                    if (StringUtils.isEmpty(conversationId)) {
                        applyFlagUpdate(message.mailboxKey, message.accountKey, values, true)
                    } else {
                        applyToMessageIds(values, message.accountKey, conversationId)
                    }
                }
                return result
            }

            36870 -> {
                return updateFolder(uri, values)
            }

            36874 -> {
                return updateAttachmentState(uri, values)
            }

            36879 -> {
                return applyFilteredUpdate(uri, values)
            }

            // Serves chatmessages/#: updates the account's messages (last segment) that match the
            // fromList senders. Each parsed address gives one clause, ORed with the others,
            // optionally limited to read or unread. A parse failure leaves only the caller's
            // selection.
            36883 -> {
                val parameterList = uri.getQueryParameterNames()
                if (parameterList.contains("fromList")) {
                    val fromListTmp: String = uri.getQueryParameter("fromList") ?: ""
                    try {
                        val tokenizer = Address.parse(fromListTmp).map { it.address }
                        val sbfrom = StringBuilder()
                        run {
                            var i = 0
                            while (i < tokenizer.size) {
                                if (sbfrom.length > 0) {
                                    sbfrom.append(" or ")
                                }
                                sbfrom.append(
                                    StringFormatter.format(
                                        " (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') ",
                                        "fromList",
                                        Utilities.escapeSpecialChars(tokenizer.get(i)),
                                        "fromList",
                                        Regex("'").replace(tokenizer.get(i), "''")
                                    )
                                )
                                i++
                            }
                        }
                        where = if (!TextUtils2.isEmpty(selection)) {
                            StringFormatter.format(" ( %s ) And (%s) ", selection, sbfrom.toString())
                        } else {
                            sbfrom.toString()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (parameterList.contains("flagRead")) {
                    val flagRead = uri.getQueryParameter("flagRead")
                    if (!TextUtils2.isEmpty(where)) {
                        if (flagRead == "unread") {
                            where = StringFormatter.format("%s and %s=0 ", where, "flagRead")
                        } else {
                            where = StringFormatter.format("%s and %s=1 ", where, "flagRead")
                        }
                    } else if (flagRead == "unread") {
                        where = StringFormatter.format(" %s=0 ", "flagRead")
                    } else {
                        where = StringFormatter.format(" %s=1 ", "flagRead")
                    }
                }
                val accountWhere = if (!TextUtils2.isEmpty(where)) {
                    "$where and accountKey=?"
                } else {
                    "accountKey=?"
                }
                count = getMessageDatabase().update("Message", values, accountWhere, arrayOf<Any?>(uri.getLastPathSegment()))
            }

            // Works like the chat variant, but takes the fromList text as a single sender and
            // writes the account id into the SQL.
            36884 -> {
                val parameterList = uri.getQueryParameterNames()
                if (parameterList.contains("fromList")) {
                    var fromListTmp: String? = uri.getQueryParameter("fromList")
                    if (!TextUtils2.isEmpty(fromListTmp)) {
                        fromListTmp = Regex("'").replace(fromListTmp!!, "''")
                    }
                    where = if (!TextUtils2.isEmpty(selection)) {
                        StringFormatter.format(
                            " ( %s ) And (lower(%s) like '%%<%s>%%'  escape '/'  or lower(%s)='%s') ",
                            selection,
                            "fromList",
                            Utilities.escapeSpecialChars(fromListTmp),
                            "fromList",
                            fromListTmp
                        )
                    } else {
                        StringFormatter.format(
                            " (lower(%s) like '%%<%s>%%' or lower(%s)='%s')",
                            "fromList",
                            Utilities.escapeSpecialChars(fromListTmp),
                            "fromList",
                            fromListTmp
                        )
                    }
                }
                if (parameterList.contains("flagRead")) {
                    val flagRead = uri.getQueryParameter("flagRead")
                    where = if (!TextUtils2.isEmpty(where)) {
                        if (flagRead == "unread") {
                            StringFormatter.format("%s and %s=0 ", where, "flagRead")
                        } else {
                            StringFormatter.format("%s and %s=1 ", where, "flagRead")
                        }
                    } else {
                        if (flagRead == "unread") {
                            StringFormatter.format(" %s=0 ", "flagRead")
                        } else {
                            StringFormatter.format(" %s=1 ", "flagRead")
                        }
                    }
                }
                val accountWhere = if (!TextUtils2.isEmpty(where)) {
                    where + " and accountKey=" + uri.getLastPathSegment()
                } else {
                    "accountKey=" + uri.getLastPathSegment()
                }
                count = getMessageDatabase().update("Message", values, accountWhere, null)
            }

            // Serves body. The message whose bodies may be spilled to files is found from the id
            // segment, from the messageKey value, or from the argument of a messageKey=?
            // selection. An update with that selection that matches no row becomes an insert
            // carrying messageKey.
            40960 -> {
                var accountId: String? = uri.getLastPathSegment()
                var messageId: Long? = -1L
                val oldMessage: EmailContent.EmailMessage?
                if (!StringUtils.isEmpty(accountId) && StringUtils.isDigitsOnly(accountId)) {
                    messageId = if (accountId == null) null else EmailContent.LocalBody.lookupMessageKey(accountId.toLong())
                    oldMessage = if (messageId != -1L && messageId != null) {
                        spillLargeBodies(values, messageId)
                    } else {
                        null
                    }
                } else {
                    values!!
                    if (values.containsKey("messageKey")) {
                        messageId = values.getAsLong("messageKey")!!
                        oldMessage = spillLargeBodiesForMessageKey(values)
                    } else if (selection == "messageKey=?") {
                        accountId = args[0].toString()
                        if (!StringUtils.isEmpty(accountId) && StringUtils.isDigitsOnly(accountId)) {
                            messageId = accountId.toLong()
                            oldMessage = spillLargeBodies(values, messageId)
                        } else {
                            oldMessage = null
                        }
                    } else {
                        oldMessage = null
                    }
                }
                count = getMessageDatabase().update(tableName, values, selection, args)
                if (count == 0 && selection == "messageKey=?") {
                    Logger2.info(TAG, "Body Update to non-existent row, morphing to insert")
                    val newValues = if (values == null) null else ContentValues2(values)
                    newValues?.put("messageKey", args[0].toString())
                    insert(EmailContent.LocalBody.CONTENT_URI, newValues)
                }
                if (uri.getBooleanQueryParameter("notify_ui_refresh", false)) {
                    notifyMessageBody(messageId)
                    notifyMessageChange(oldMessage, messageId)
                }
            }

            // Serves body/#, where segment 1 is the Body row id. Its message is looked up so that
            // large bodies are written to files before the update.
            40961 -> {
                val msgKey: String? = uri.getPathSegments()[1]
                var messageId: Long? = -1L
                var msg: EmailContent.EmailMessage? = null
                if (!StringUtils.isEmpty(msgKey) && StringUtils.isDigitsOnly(msgKey)) {
                    messageId = if (msgKey == null) null else EmailContent.LocalBody.lookupMessageKey(msgKey.toLong())
                    if (messageId != -1L && messageId != null) {
                        msg = spillLargeBodies(values, messageId)
                    }
                }
                count = getMessageDatabase().update(tableName, values, buildSelectWhere("_id=" + msgKey, selection), args)
                if (uri.getBooleanQueryParameter("notify_ui_refresh", false)) {
                    notifyMessageBody(messageId)
                    notifyMessageChange(msg, messageId)
                }
            }

            1048578 -> {
                count = updateEventsForAccount(uri, values, selection, args)
            }

            else -> {
                throw IllegalArgumentException("Unknown URI " + uri)
            }
        }
        // deletedMessage updates notify nothing.
        if (match != 24576 && count != 0) {
            notifyChange(match, getContentUriForMatch(match), "update", values)
            WpsQueryHandler.notifyChange(tableUri)
        }
        return count
    }



    /**
     * Runs all operations in one transaction, in order. Each operation gets the results collected
     * so far and its index, so later operations can refer to earlier results. The result array
     * matches the operations by position.
     */
    override fun applyBatch(operations: List<BatchOperation>): Array<ContentResult?> {
        val size = operations.size
        val resultList = arrayOfNulls<ContentResult>(size)
        getMessageDatabase().transaction {
            for (index in 0 until size) {
                resultList[index] = operations[index].apply(this, resultList, index)
            }
        }
        return resultList
    }

    fun deleteFromContacts(u: Uri2?, s: String?, sa: Array<String>?): Int {
        return contactProvider?.delete(u, s, sa) ?: 0
    }

    /**
     * Entry point for inserts. An account whose address already exists is rejected with an empty
     * URI. Child URIs (account/#, mailbox/#, message/#) insert into the child table with the
     * parent key taken from the path. Messages get rawSubject and chatkey, and need an existing
     * mailbox; otherwise the URI ends in -1 and nothing is written. Attachment lists and bodies
     * are inserted and notified in their own branches.
     */
    override fun insert(u: Uri2?, cv: ContentValues2?): Uri2? {
        if (u == null) {
            throw RuntimeException("insert uri is null!!")
        }
        val uri = u.normalizeScheme()
        val cntUri = EmailContent.CONTENT_NOTIFIER_URI
        val match = matchUri(uri, "insert")
        if (isContactMatch(match)) {
            return insertIntoContacts(uri, cv)
        }
        val table = match shr 12
        cv!!
        val messageSubject = cv.getAsString("subject")
        if (match != 0) {
            if (match != 8192) {
                if (match == 4096 || match == 4097) {
                    // New mailboxes start with zero counts.
                    cv.put("unreadCount", 0)
                    cv.put("messageCount", 0)
                }
            } else {
                val rawSubject = ConversationUtils.normalizeSubject(messageSubject)
                val accountKey = cv.getAsLong("accountKey")
                val timeStamp = cv.getAsLong("timeStamp")
                val fromAddress = cv.getAsString("fromAddress")
                cv.put("chatkey", ConversationUtils.computeHash(accountKey, rawSubject, false).hashCode())
                cv.put("rawSubject", rawSubject)
            }
        } else {
            val email = cv.getAsString("emailAddress")
            // An account with this address already exists
            if (email != null && Account2.restoreAccountWithAddress(email) != null) {
                return Uri2.empty()
            }
        }

        var withAppendedId = Uri2.empty()
        when (match) {
            1 -> {
                val accountId = uri.getPathSegments()[1]
                cv.put("accountKey", accountId?.toLong() ?: 0L)
                return insert(Mailbox.CONTENT_URI, cv)
            }

            // mailbox/# inserts a message into that mailbox, with segment 1 as mailboxKey.
            4097 -> {
                val mailboxId = uri.getPathSegments()[1]
                cv.put("mailboxKey", mailboxId?.toLong() ?: 0L)
                return insert(EmailContent.EmailMessage.CONTENT_URI, cv)
            }

            8193 -> {
                val messageId = uri.getPathSegments()[1]
                cv.put("messageKey", (messageId ?: "0").toLong())
                return insert(EmailContent.Attachment2.CONTENT_URI, cv)
            }

            // Table codes fall through to the generic insert below.
            0, 4096, 8192, 12288, 16384, 28672, 45056, 61440, 69632, 73728,
            77824, 81920, 86016, 90112, 94208, 1048576 -> {
            }

            20480, 24576 -> throw IllegalArgumentException("Unknown URL $uri")

            12290 -> {
                // The values for attachment/message/# must already carry messageKey; the returned
                // URI is the attachment's own.
                val rowId = getMessageDatabase().insert(tableNames[table], cv)
                withAppendedId = Uri2.withAppendedId(EmailContent.Attachment2.CONTENT_URI, rowId)
                notifyChange(match, getContentUriForMatch(match), "insert", cv)
                WpsQueryHandler.notifyChange(cntUri)
                return withAppendedId
            }

            40960 -> {
                // Bodies over 700000 characters are written to files first, so the row stores file
                // paths.
                val message = spillLargeBodiesForMessageKey(cv)
                val rowId = getMessageDatabase().insert(tableNames[table], cv)
                withAppendedId = Uri2.withAppendedId(uri, rowId)
                if (cv.containsKey("messageKey") && uri.getBooleanQueryParameter("notify_ui_refresh", false)) {
                    val messageKey = cv.getAsLong("messageKey")
                    notifyMessageBody(messageKey)
                    notifyMessageChange(message, messageKey)
                }
                notifyChange(match, getContentUriForMatch(match), "insert", cv)
                WpsQueryHandler.notifyChange(cntUri)
                return withAppendedId
            }

            else -> throw IllegalArgumentException("Unknown URL $uri")
        }

        // Messages get their values normalised before anything is written.
        if (match == 8192) {
            decodeAddressLists(cv)
        }
        val newId: Long
        if (match != 8192) {
            newId = getMessageDatabase().insert(tableNames[table], cv)
            withAppendedId = Uri2.withAppendedId(uri, newId)
        } else {
            // Messages are written below, once their mailbox is known
            newId = 0L
        }

        when (match) {
            0 -> {
                // A new account gets its sync interval applied and its sender saved as a contact.
                setSyncInterval(newId, cv)
                if (cv.containsKey("senderName") && cv.containsKey("emailAddress")) {
                    val email = cv.getAsString("emailAddress")
                    ContactHelper.saveContact(email!!, cv.getAsString("senderName"), getCurrentTimeMillis())
                }
                if (!uri.getBooleanQueryParameter("is_uiprovider", false)) {
                    notifyAccountChange(newId)
                }
                notifyUriWithSuffix(Account2.CONTENT_URI, null)
                notifyUriWithSuffix(accountNotifierUri, null)
            }

            // A new mailbox of a type below 64 with a positive account refreshes that account's
            // folder lists and account row.
            4096 -> {
                if (cv.containsKey("type")) {
                    val ty = cv.getAsInteger("type") ?: 0
                    if (ty < 64) {
                        val accountId = cv.getAsLong("accountKey")
                        if (accountId != null && accountId > 0L) {
                            notifyUriWithId(folderListNotifierUri, accountId)
                            notifyUriWithId(fullFolderListNotifierUri, accountId)
                            notifyUriWithId(accountNotifierUri, accountId)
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
                    mailbox = Mailbox.restoreMailboxWithId(mailboxId)
                }
                if (mailbox == null) {
                    return Uri2.withAppendedId(uri, -1L)
                }

                val type = mailbox.type
                // In threaded mode, the recipients of messages outside search mailboxes are
                // processed into contacts, with isSent true for outbox and sent mailboxes.
                if (CoreConfig.isThreadedProvider()) {
                    val accountAddress = ContactHelper.findAccountNameByKey(accountId.toString())
                    if (!StringUtils.isEmpty(accountAddress) && Mailbox.TYPE_SEARCH != type) {
                        val isSent = type == Mailbox.TYPE_OUTBOX || type == Mailbox.TYPE_SENT
                        ContactHelper.processMessageRecipients(cv, accountAddress!!, isSent, isSent)
                    }
                }

                val oldFlags = cv.getAsInteger("flags")
                // Flag 0x4000000 is not stored; it is handled once the row exists
                var clearContentFlag = false
                if (oldFlags != null) {
                    clearContentFlag = (oldFlags and 0x4000000) == 0x4000000
                    if (clearContentFlag) {
                        cv.put("flags", oldFlags and 0x4000000.inv())
                    }
                }
                val messageTable = tableNames[table]
                val id = getMessageDatabase().insert(messageTable, cv)
                withAppendedId = Uri2.withAppendedId(uri, id)
                notifyChatChanged(chatKey)
                // updateMailboxKey may move the new message to junk when flagTop is -1; its last
                // argument is the mailbox type.
                updateMailboxKey(messageTable!!, cv, accountId, id, type)
                if (clearContentFlag) {
                    handleBccMySelf(cv, id)
                }
                // Incoming mail notifies either the local mailboxes in localMailboxKey or,
                // throttled, its own mailbox; outbox and drafts notify at once.
                if (Mailbox.TYPE_OUTBOX != type && Mailbox.TYPE_DRAFTS != type) {
                    if (!StringUtils.isEmpty(cv.getAsString("localMailboxKey"))) {
                        copyToLocalMailbox(mailbox.accountKey, cv.getAsString("localMailboxKey"))
                    } else {
                        delayNotifyConversation(mailboxId!!)
                    }
                } else {
                    notifyMailboxUris(mailbox.id, accountId, type)
                }
            }

            // A new attachment with flag bits 2 or 4 is passed to the attachment service, and the
            // message's attachment list is notified.
            12288 -> {
                if (cv.containsKey("flags")) {
                    val flags = cv.getAsInteger("flags") ?: 0
                    if ((flags and 6) != 0) {
                        attachmentService.attachmentChanged(newId)
                    }
                }
                if (cv.containsKey("messageKey")) {
                    val messageId = cv.getAsLong("messageKey")
                    if (messageId != null) {
                        notifyUriWithId(attachmentNotifierUri, messageId)
                    }
                }
            }
        }
        notifyChange(match, getContentUriForMatch(match), "insert", cv)
        WpsQueryHandler.notifyChange(cntUri)
        return withAppendedId
    }

    fun insertIntoContacts(uri: Uri2, cv: ContentValues2?): Uri2? {
        return contactProvider?.insert(uri, cv)
    }

    /**
     * Call-style dispatch by method name. DEVICE_FRIENDLY_NAME, sync_status, fix_parent_keys and
     * email_filter_rule_update need no URI. For send_message and save_message, a is a URI whose
     * segment 1 is the account id, and the result bundle carries messageUri. Unknown methods
     * return null after a warning.
     */
    override fun findMailbox(
        method: String,
        a: String?,
        extras: Bundle2?
    ): Bundle2? {

        Logger2.debug(TAG, "EmailProvider#call($method, $a)")

        if (StringUtils.equals(method, EmailContent.DEVICE_FRIENDLY_NAME)) {
            Logger2.info(TAG, "EmailProvider call method is DEVICE_FRIENDLY_NAME")
            val bundle = Bundle2(1)
            bundle.putString(
                EmailContent.DEVICE_FRIENDLY_NAME,
                DeviceInfo.getFriendlyName()
            )
            return bundle
        }
        if (StringUtils.equals(method, "sync_status")) {
            Logger2.info(TAG, "EmailProvider call method is SYNC_STATUS_CALLBACK_METHOD")
            handleSyncResult(extras)
            return null
        }
        if (StringUtils.equals(method, "fix_parent_keys")) {
            Logger2.info(TAG, "EmailProvider call method is FIX_PARENT_KEYS_METHOD")
            fixParentKeys()
            return null
        }
        if (StringUtils.equals(method, "email_filter_rule_update")) {
            applyFilterRuleBatch(extras)
            return null
        }
        val accountId: Long = Uri2.parse(a!!).getPathSegments()[1]?.toLong()!!
        val resultUri: Uri2?
        if (StringUtils.equals(method, "send_message")) {
            resultUri = uiSendDraftMessage(accountId, extras)
            SendPreferences.getInstance().updateLastSend(accountId)
        } else if (StringUtils.equals(method, "save_message")) {
            resultUri = buildMessageResult(accountId, extras)
        } else {
            Logger2.warn(TAG, "Unexpected Content provider method: $method")
            resultUri = null
        }
        return if (resultUri != null) Bundle2(1).let {
            it.put("messageUri", resultUri)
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
        // Single-message deletes notify the mailbox first, while the message can still be
        // restored. Account, mailbox and message codes run in a transaction, and uimessage,
        // uiaccount and uiaccountdata are delegated and return directly. Orphan body cleanup runs
        // only for codes outside the transaction. The content notifier fires even when nothing was
        // deleted.
        val uri = u ?: throw RuntimeException("delete uri is null!!")
        val starStrings = Utility.toObjectArray(strings)
        val match = matchUri(uri, "delete")
        if (isContactMatch(match)) {
            return deleteFromContacts(uri, selection, strings)
        }
        if (isReservedMatch(match)) {
            return EmlAttachmentUtils.instance.deleteAttachments(uri)
        }

        var messageId: String? = "0"
        val table = tableNames[match shr 12]
        var result = -1
        try {
            if (match == 8193 && !uri.getBooleanQueryParameter("is_uiprovider", false)) {
                notifyMessageById(uri)
            }
            // Account, mailbox and message rows are deleted inside a transaction
            val transactions: Boolean
            if (match != 0 && match != 1 && match != 4096 && match != 4097 && match != 8192 && match != 8193) {
                if (match == 36867) {
                    return uiDeleteMessage(uri)
                }
                if (match == 36871) {
                    return deleteAccount(uri)
                }
                if (match == 36876) {
                    return removeMailbox(uri)
                }
                transactions = false
            } else {
                transactions = true
            }
            when (match) {
                0, 4096, 8192, 12288, 16384, 20480, 24576, 28672, 40960, 45056, 61440, 69632,
                77824, 81920, 86016, 90112, 94208, 1048576 -> {
                    if (transactions) {
                        getMessageDatabase().transaction {
                            executeSql(table, selection, starStrings, match, uri).also { result = it }
                        }
                    } else {
                        result = executeSql(table, selection, starStrings, match, uri)
                    }
                }

                1, 4097, 8193, 12289, 16385, 20481, 24577, 28673, 40961, 45057, 61441, 69633,
                77825, 81921, 86017, 90113, 94209, 1048577 -> {
                    var pair: Pair<String?, Int?>? = null
                    if (transactions) {
                        getMessageDatabase().transaction {
                            executeQuery(uri, match, table, selection, starStrings).also { pair = it }
                        }
                    } else {
                        pair = executeQuery(uri, match, table, selection, starStrings)
                    }
                    messageId = pair?.first
                    result = pair?.second ?: -1
                }

                8196 -> {
                    getMessageDatabase().delete("MessageMove", selection, starStrings)
                }

                8197 -> {
                    getMessageDatabase().delete("MessageStateChange", selection, starStrings)
                }

                // Serves attachment/message/#: deletes the message's cached attachment files
                // (failures are only logged) and then its attachment rows.
                12290 -> {
                    messageId = uri.getPathSegments()[2]
                    val messageIdValue = messageId?.toLongOrNull() ?: -1L
                    try {
                        AttachmentUtilities.deleteCachedAttachmentFiles(messageIdValue)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    result = getMessageDatabase().delete(
                        table,
                        buildSelectWhere("messageKey=$messageIdValue", selection),
                        starStrings
                    )
                }

                else -> throw IllegalArgumentException("Unknown URI $uri")
            }
            if (!transactions) {
                deleteOrphanBodies(match, messageId)
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()

            throw e
        }
        if (result != 0) {
            notifyChange(match, getContentUriForMatch(match), "delete", null)
        }
        WpsQueryHandler.notifyChange(EmailContent.CONTENT_NOTIFIER_URI)
        return result
    }

    /**
     * Runs the start-up maintenance: sync status reset, parent key repair and combined-view
     * notifications. Always returns false.
     */
    fun initialize(): Boolean {
        runMaintenance()
        return false
    }













    /**
     * 为消息列表提供额外显示信息的游标包装
     */
    inner class MessageCursor(cursor: AccountCursor, mailboxKey: Long) : CursorWrapper2(cursor) {
        /**
         * The mailbox id, real or virtual, that the list belongs to. The mailbox and its account
         * are restored once for the cursor, not once per row.
         */
        private val mailboxId: Long
        private var account: Account2?
        private val mailbox: Mailbox?
        private val addressCache = HashMap<Int, String?>()

        init {
            mailboxId = mailboxKey
            mailbox = Mailbox.restoreMailboxWithId(mailboxKey)
            val mb = mailbox
            account = if (mb != null) Account2.restoreAccountWithId(mb.accountKey) else null
        }

        val messageInfo: MessageInfo
            /**
             * 获取消息的自定义信息
             */
            get() {
                // Built from the current row on every access. A null read or starred value counts
                // as true. The sender is the first parsed address of fromList, or the raw text
                // when nothing parses.
                val readIndex = getColumnIndex("read")
                val read = getInt(readIndex)
                val isRead = read == null || read != 0

                val starredIndex = getColumnIndex("starred")
                val starred = getInt(starredIndex)
                val isStared = starred == null || starred != 0

                val fromList = getString(getColumnIndex("fromList"))
                val fromShortString: String?
                if (fromList != null) {
                    val parsedAddresses = Address.parse(fromList)
                    if (parsedAddresses.isNotEmpty()) {
                        val parsedAddress = parsedAddresses[0]
                        fromShortString = parsedAddress.address
                    } else {
                        //若邮件来自未解析成功
                        Logger2.warn(TAG, "Couldn't parse email address:$fromList")
                        fromShortString = fromList
                    }
                } else {
                    fromShortString = ""
                }
                val fromFriendlyString = TextUtils2.formatName(getString(getColumnIndex("displayName")))
                val accountEmail: String?
                val account = this.account
                // Without the mailbox's account, the account comes from the row's accountUri, and
                // its lower-case address is cached by account id.
                if (account != null) {
                    accountEmail = account.emailAddress?.lowercase()
                } else {
                    val accountKey = Uri2.parse(getString(getColumnIndex("accountUri")) ?: "")
                        .getLastPathSegment()!!.toInt()
                    var address = this.addressCache[accountKey]
                    if (address == null) {
                        val temAccount = Account2.restoreAccountWithId(accountKey.toLong())
                        if (temAccount != null) {
                            address = temAccount.emailAddress?.lowercase()
                            this.addressCache[accountKey] = address
                        }
                    }
                    accountEmail = address ?: ""
                }
                val toList = getString(getColumnIndex("toList"))
                val ccList = getString(getColumnIndex("ccList"))
                val toAddressList = ArrayList<String>()
                val recepientList = ArrayList<String>()
                Message.extractAddresses(toList, toAddressList, recepientList) // 提取邮件地址和接收人
                Message.extractAddresses(ccList, toAddressList, recepientList)

                // Drafts, outbox and sent lists, and the virtual drafts folder (type 3), get one
                // empty recipient; other lists fall back to the account's address.
                if (toAddressList.size == 0) {
                    if (this.mailbox != null && (this.mailbox.type == Mailbox.TYPE_DRAFTS || this.mailbox.type == Mailbox.TYPE_OUTBOX || this.mailbox.type == Mailbox.TYPE_SENT)) {
                        toAddressList.add("")
                        recepientList.add("")
                    } else {
                        if (EmailProvider.isValidId(this.mailboxId)
                                && EmailProvider.extractType(this.mailboxId) == 3) {
                            toAddressList.add("")
                            recepientList.add("")
                        } else {
                            if (account != null) {
                                toAddressList.add(account.emailAddress ?: "")
                            } else {
                                toAddressList.add("noaddressemail@123.com")
                            }
                        }
                    }
                }

                val mergeSendersColumn = getColumnIndex("mergeSenders")
                var mergeSenderAddressList : ArrayList<String> = arrayListOf()
                var mergeSenderFriendlyList : ArrayList<String> = arrayListOf()
                val mergeCount = getInt(getColumnIndex("mergeCount"))?:0
                // Grouped rows (mergeCount > 1), and the row carrying the fixed marker from
                // appendAdMergeSelect, list every sender from mergeSenders; a single message uses
                // its own sender.
                if(mergeSendersColumn > -1 && mergeCount > 1){
                    Message.extractAddresses(getString(mergeSendersColumn), mergeSenderFriendlyList, mergeSenderAddressList)
                }else if(mergeSendersColumn > -1 && StringUtils.isEqual(getString(mergeSendersColumn), "merged_ad_sender@mail.example")){
                    Message.extractAddresses(getString(mergeSendersColumn), mergeSenderFriendlyList, mergeSenderAddressList)
                }else {
                    mergeSenderAddressList.add(fromFriendlyString ?: "") // create a merge sender array
                    mergeSenderFriendlyList.add(fromShortString ?: "") // create a merge sender array
                }

                val messageInfo =
                        MessageInfo(
                            isRead,
                            isStared,
                            fromFriendlyString,
                            0,
                            fromShortString,
                            recepientList,
                            toAddressList,
                            mergeSenderAddressList,
                            mergeSenderFriendlyList,
                            accountEmail,
                            fromList,
                            toList)
                return messageInfo
            }

        /**
         * 重写获取 额外消息类型
         */
        override fun getExtras(bundle: Bundle2?): Bundle2 {
            // Returns MessageInfo only when the request bundle asks for it; otherwise the bundle
            // is empty.
            val extras = Bundle2()
            if (bundle != null && bundle.containsKey("MessageInfo")) {
                val messageInfo = this.messageInfo
                extras.put("MessageInfo", messageInfo)
            }
            return extras
        }
    }





    companion object {
        /**
         * Created on first use; getInstance always returns this one instance.
         */
        private val sharedInstance: EmailProvider by lazy { EmailProvider() }

        @JvmStatic
        fun getInstance(): EmailProvider = sharedInstance
        internal val TAG = "EmailProvider"
        internal val defaultValues = ContentValues2()
        /**
         * SQL CASE that gives the UI type of a mailbox type: 0 to 2, 3 to 4, 4 to 8, 5 to 16, 6 to
         * 32, 7 to 64, 9 to 128, 10 to 2048, 32 to 8192, 8 to Folder2.uiType(8), and anything else
         * to 1. It serves as the folder projection's type column.
         */
        internal val defaultSelection = "CASE type WHEN 0 THEN 2 WHEN 3 THEN 4 WHEN 4 THEN 8 WHEN 5 THEN 16 WHEN 6 THEN 32 WHEN 7 THEN 64 WHEN 9 THEN 128 WHEN 10 THEN 2048 WHEN 8 THEN " + Folder2.uiType(8) + " WHEN 32 THEN 8192 ELSE 1 END"
        /**
         * Filled by initUris. -1 is the no-match code, which matchUri turns into an exception.
         */
        internal val uriMatcher = UriMatcher(-1)
        private var attachmentIdRef = AtomicReference<Any?>(null)
        private var accountIdRef = AtomicReference<Any?>(null)
        private var mailboxIdRef = AtomicReference<Any?>(null)
        private var messageIdRef = AtomicReference<Any?>(null)
        private var searchKeyRef = AtomicReference<Any?>(null)
        private var syncKeyRef = AtomicReference<Any?>(null)
        /**
         * Set by attachContactDatabase. While it is null, contact reads return null and contact
         * writes return 0.
         */
        private var contactProvider: ContactProvider? = null
        var allAccountsNotifierUri: Uri2? = null
        var accountUri: Uri2? = null
        var cachedFolder: Uri2? = null
        var accountUri2: Uri2? = null
        var cachedBody: Uri2? = null
        var mailboxUri: Uri2? = null
        var integrityCheck: Uri2? = null
        var folderNotifierUri: Uri2? = null
        var accountFoldersNotifierUri: Uri2? = null
        var attachmentUri: Uri2? = null
        var attachmentUri2: Uri2? = null
        var cachedSettings: Uri2? = null
        var cachedCalendar: Uri2? = null
        var messageUri: Uri2? = null
        /** The search whose pages are being loaded: kept while its follow-up requests come. */
        internal var currentSearchParams: SearchRequest? = null

        /**
         * Maps match shr 12 to a table, for example 4097 to 1 to Mailbox, or 90113 to 22 to
         * FilterRule. Group 9, the ui URIs, maps to the string "null" because those branches build
         * their own SQL.
         */
        private var tableNames: HashMap<Int, String>
        private const val ID_SELECTION = "_id=?"
        init {
            val map = HashMap<Int, String>(20)
            map[0] = "Account"
            map[1] = "Mailbox"
            map[2] = "Message"
            map[3] = "Attachment"
            map[4] = "HostAuth"
            map[5] = "Message_Updates"
            map[6] = "Message_Deletes"
            map[9] = "null"
            map[10] = "Body"
            map[7] = "Policy"
            map[11] = "Credential"
            map[256] = "Event"
            map[15] = "EventAttachment"
            map[17] = "Alarm"
            map[19] = "Attendee"
            map[20] = "timezone"
            map[21] = "observance"
            map[18] = "rsakey"
            map[22] = "FilterRule"
            map[23] = "FilterCondition"
            tableNames = map
        }





        internal val accountProjectionHolder by lazy { buildAccountProjection() }
        internal val lazyDefaults by lazy { getFolderProjection() }

        var providerUri: Uri2? = null
        var messageListNotifierUri: Uri2? = null
        var searchResultUri: Uri2? = null
        var accountNotifierUri: Uri2? = null
        var attachmentNotifierUri: Uri2? = null
        var folderDetailUri: Uri2? = null
        var messageItemUri: Uri2? = null
        var filterRuleNotifierUri: Uri2? = null








        private lateinit var attachmentProjectionHolder: AtomicReference<Any?>
        private lateinit var accountRef: AtomicReference<Any?>
        private lateinit var attachmentRef: AtomicReference<Any?>







        var cachedFolderUri: Uri2? = null
        var calendarUri: Uri2? = null
        var settingsUri: Uri2? = null



        var folderListNotifierUri: Uri2? = null
        var fullFolderListNotifierUri: Uri2? = null
        var timestampNotifierUri: Uri2? = null

        /**
         * Values starting with =?, the opening of a MIME encoded word, are decoded by MimeUtility.
         * Other values pass unchanged, and empty ones become null.
         */
        private fun decodeIfEncoded(s: String?): String? {
            if (StringUtils.isEmpty(s)) return null

            return if (s!!.startsWith("=?")) MimeUtility.decode(s) else s
        }

        /**
         * Writes the current time into lastTouchedTime for each URI through the shared instance's
         * update, sums the row counts, and then notifies timestampNotifierUri/path.
         */
        private fun updateTimestamp(path: String, uris: Array<Uri2>): Int {
            val now = DateTime.now().milliseconds
            val values = ContentValues2()
            var updated = 0
            for (uri in uris) {
                values.put("lastTouchedTime", now)
                Logger2.debug(TAG, "updateStamp: %s updated $uri")
                updated += sharedInstance.update(uri, values, null, null)
            }
            val notifyUri = timestampNotifierUri!!.buildUpon().appendPath(path).build()
            Logger2.debug(TAG, "updateTimestamp: Notifying on $notifyUri")
            WpsQueryHandler.notifyChange(notifyUri)
            return updated
        }



        private val projectionDefaults: ContentValues2 = ContentValues2()


        private val accountProjectionRef by lazy { AtomicReference<RecipientAddress?>() }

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
            if (mailbox.type != Mailbox.TYPE_DRAFTS && mailbox.type != Mailbox.TYPE_OUTBOX && mailbox.type != Mailbox.TYPE_SEARCH) {
                val protocol = Account2.getProtocol(mailbox.accountKey)
                val serviceInfo = MailServiceProxy.getServiceInfo(protocol)
                if (serviceInfo != null && serviceInfo.isEnabled) {
                    result = true
                }
            }
            return result
        }

        private fun buildContentUriExpr(type: String, uri: String): String =
            "'content://com.email.sdk.provider/$type/' || $uri"

        /**
         * Adds one Alarm sub-value to entity per alarm, copying each alarm field; a null or empty
         * list adds nothing.
         */
        private fun addAlarmSubValues(alarms: List<Alarm>?, entity: CalendarEntity) {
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
                    entity.addSubValue(Alarm.PROJECT_BASE_URI, values)
                }
            }
        }

        private fun buildContentUri(type: String, messageId: String): String =
            "'content://com.email.sdk.provider/$type/$messageId"

        private fun buildContentUriId(type: String, table: String): String =
            "'content://com.email.sdk.provider/$type/' || $table._id"

        /**
         * Adds the raw address columns after the projection; MessageCursor reads displayName,
         * fromList, toList and ccList from them.
         */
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
            // flagTop_ can only be set by an unread message: ~flagRead is -1 for unread and -2 for
            // read, so flagTop 1 survives the AND only when flagRead is 0.
            sb.append(",max(((~flagRead)&flagTop))  as flagTop_ ")
            sb.append(",GROUP_CONCAT(fromList) as mergeSenders")
            sb.append(",GROUP_CONCAT(_id) as mergeIDs, ")
            sb.append("SUM(CASE flagLoaded WHEN 5 THEN messageSize ELSE 0 END) as messageSize_, ")
            // max(timeStamp) makes SQLite take the bare _id (mid) from the newest message of each
            // group; the caller adds GROUP BY chatkey.
            sb.append("max(timeStamp) FROM  (select * from Message")
            if (!StringUtils.isEmpty(where)) {
                sb.append(where)
            }
            sb.append(" order by timeStamp desc,_id desc ) ")
            sb.append("Message")
        }

        /**
         * ANDs an optional selection onto base in parentheses, so ("_id=?", "flagRead=0") gives
         * "_id=? AND (flagRead=0)".
         */
        private fun buildSelectWhere(base: String, selection: String?): String {
            if (selection == null) {
                return base
            }
            return StringBuilder(base).append(" AND (").append(selection).append(')').toString()
        }

        /**
         * An aggregate select with no GROUP BY, so the rows of the following subquery collapse
         * into one row marked with a fixed sender value. buildMessageListQuery and
         * queryVirtualMailbox use it for messageType 1 and for messageType 2 or 999.
         */
        private fun appendAdMergeSelect(sb: StringBuilder) {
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

        /**
         * One row per message, with the merge columns filled from the message itself: mergeSenders
         * is fromList and mergeIDs is _id.
         */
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
         * Collapses its subquery into a single row, as appendAdMergeSelect does, for the lists
         * that are not grouped by chat.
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

        /**
         * Moves the numeric last segment of uri onto baseUri, so uimessage/42 gives <baseUri>/42,
         * with is_uiprovider=true added when uiProvider is set. A non-numeric segment gives null.
         * The is_uiprovider flag makes notifyChange skip notifyMessageById.
         */
        private fun buildIdUriFrom(uri: Uri2, baseUri: Uri2, uiProvider: Boolean): Uri2? {
            val idSegment = uri.lastPathSegment
            var result: Uri2? = null
            try {
                val id = idSegment!!.toLong()
                result = Uri2.withAppendedId(baseUri, id)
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
        ): EmailContent.Attachment2 {
            val entry = EmailContent.Attachment2()
            entry.contentUri = attachment.contentUri.toString()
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
            entry.uiDownloadedSize = attachment.size
            entry.contentId = attachment.contentId
            entry.flags = attachment.flags
            return entry
        }

        /**
         * Decodes MIME-encoded address lists in place for to, from, cc, bcc and reply-to; present
         * keys with null values stay null.
         */
        private fun decodeAddressLists(values: ContentValues2?) {
            values!!
            if (values.containsKey("toList")) {
                val toList = values.getAsString("toList")
                values.put("toList", if (toList == null) null else decodeIfEncoded(toList))
            }
            if (values.containsKey("fromList")) {
                val fromList = values.getAsString("fromList")
                values.put("fromList", if (fromList == null) null else decodeIfEncoded(fromList))
            }
            if (values.containsKey("ccList")) {
                val ccList = values.getAsString("ccList")
                values.put("ccList", if (ccList == null) null else decodeIfEncoded(ccList))
            }
            if (values.containsKey("bccList")) {
                val bccList = values.getAsString("bccList")
                values.put("bccList", if (bccList == null) null else decodeIfEncoded(bccList))
            }
            if (values.containsKey("replyToList")) {
                val replyToList = values.getAsString("replyToList")
                values.put("replyToList", if (replyToList != null) decodeIfEncoded(replyToList) else null)
            }
        }

        // Chat message uris whose last segment holds a '-' are matched directly.
        private fun matchUri(uri: Uri2, methodName: String): Int {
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
            // UriMatcher was built with -1 as its no-match code, so an unregistered URI throws
            // IllegalArgumentException here; query retries once when the URI ends in /-1.
            if (match < 0) {
                throw IllegalArgumentException("Unknown uri: $uri")
            }
            Logger2.d(TAG, "$methodName: uri=$uri, match is $match")
            return match
        }

        /**
         * Account mailboxes of a type below 64, except types 8 and 32, ordered by display name
         * (aliased h_name).
         */
        private fun buildNamedMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(getFolderProjection(), columns).append(", displayName as h_name")
                .append(" FROM Mailbox WHERE accountKey=? AND type < 64 AND type != 8 AND type != 32 ORDER BY h_name")
                .toString()

        /**
         * Account mailboxes of a type below 64, except type 8. Types 0, 3, 4, 5, 6 and 7 come
         * first in that order and all others after; each group is ordered by display name.
         */
        private fun buildSortedMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(getFolderProjection(), columns)
                .append(" FROM Mailbox WHERE accountKey=? AND type < 64 AND type != 8 ORDER BY ")
                .append("CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 4 THEN 2 WHEN 5 THEN 3 WHEN 6 THEN 4 WHEN 7 THEN 5 ELSE 10 END ")
                .append(",displayName ASC")
                .toString()

        /**
         * Attachments of a message, bound to messageKey=?, optionally narrowed by the caller's
         * selection and by mime type prefixes ORed together. For example, [image/, text/] gives
         * AND (mimeType LIKE 'image/%' OR mimeType LIKE 'text/%').
         */
        private fun buildAttachmentQuery(
            columns: Array<String>?,
            mimeTypes: List<String>,
            selection: String?,
        ): String {
            val defaultValues = ContentValues2(1)
            defaultValues.put("supportsDownloadAgain", 1)

            val builder = appendProjection(getAttachmentProjection(), columns, defaultValues)
            builder.append(" FROM ")
            builder.append("Attachment")
            builder.append(" WHERE ")
            builder.append("messageKey")
            builder.append(" =? ")

            if (selection != null) {
                builder.append(" AND " + selection + " ")
            }

            if (!mimeTypes.isEmpty()) {
                val size = mimeTypes.size
                builder.append("AND (")
                var index = 0
                while (index < size) {
                    val mimeType = mimeTypes[index]
                    builder.append("mimeType")
                    builder.append(" LIKE '")
                    builder.append(mimeType.replace("'", "''"))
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
            val builder = newProjectionBuilder(getMessageProjection(), columns)
            builder.append(" FROM Message LEFT JOIN Body ON messageKey=Message._id WHERE Message.chatKey=? ")

            if (filter != null) {
                builder.append(" AND " + filter + " ")
            }

            return builder.append("ORDER BY timeStamp DESC ").append("LIMIT 1500").toString()
        }

        /**
         * One message by _id, in the non-merged conversation columns.
         */
        private fun buildMessageByIdQuery(columns: Array<String>?): String =
            newProjectionBuilder(getConversationProjection(false), columns)
                .append(" FROM Message WHERE _id=?")
                .toString()

        /**
         * SQL for a real mailbox's list in one of three shapes. With chat grouping and neither an
         * extra selection nor the unread filter, messages are grouped by chatkey. Without grouping
         * there is one row per message. With a selection or the unread filter, it is a plain
         * select. In the first two shapes, splitAdMessages collapses messageType 1 and messageType
         * 2/999 into one row each and keeps only type 0 for the rest. Every shape orders by time
         * and caps at limit, or at 1500.
         */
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
            if (unreadOnly) {
                localClause += " AND flagSeen = 0 "
                localClause += " AND flagRead = 0 "
            }

            val builder = newProjectionBuilder(
                getConversationProjection(
                    mergeByChat && extraSelection == null && !unreadOnly && splitAdMessages && mergeByChat,
                ),
                projection,
            )
            appendMessageListColumns(builder)
            // mailboxSelection limits the list to the mailbox: normally by mailboxKey with a null
            // localMailboxKey, and for a local mailbox (localOnly) by membership in
            // localMailboxKey.
            val localMailboxClause = mailboxSelection(mailboxId, localOnly)

            if (mergeByChat && extraSelection == null && !unreadOnly) {
                builder.append(" , messageSize_ as messageSize , mergeSenders , mergeIDs , mergeCount FROM ( ")

                val sortClause: String
                if (splitAdMessages) {
                    appendAdMergeSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE messageType = 1")
                    builder.append(" and " + localMailboxClause)
                    builder.append(if (TextUtils2.isEmpty(localClause)) "" else localClause)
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
                builder.append(
                    StringBuilder().append(" , messageSize as messageSize , ").append("_id")
                        .append(" as mergeIDs, ").append(" 1 ").append(" as mergeCount FROM ").append("Message")
                        .append(" WHERE ").toString(),
                )

                // combinedView, used for a search, reads the account's type 0, 1 and 5 mailboxes
                // plus the given mailbox, and type 8 as well when includeType8 is set.
                // mailboxKeyOnly, set when a messageKey is given, forces plain mailboxKey
                // matching.
                if (combinedView) {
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

        private fun buildRecentMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(getFolderProjection(), columns)
                .append(" FROM Mailbox WHERE accountKey=? AND type < 64 AND type != 8 AND parentKey < 0 AND lastTouchedTime > 0 ORDER BY lastTouchedTime DESC")
                .toString()

        /**
         * Children of a parent mailbox, bound to parentKey, in the same type order as
         * buildSortedMailboxQuery.
         */
        private fun buildChildMailboxQuery(columns: Array<String>?): String =
            newProjectionBuilder(getFolderProjection(), columns)
                .append(" FROM Mailbox WHERE parentKey =? ORDER BY ")
                .append("CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 4 THEN 2 WHEN 5 THEN 3 WHEN 6 THEN 4 WHEN 7 THEN 5 ELSE 10 END ")
                .append(",displayName ASC")
                .toString()

        /**
         * Calls appendProjection with the shared empty defaults, so every column comes from the
         * map or is NULL.
         */
        private fun newProjectionBuilder(projection: RecipientAddress?, columns: Array<String>?): StringBuilder =
            appendProjection(projection, columns, projectionDefaults)

        // Values starting with '@' are raw SQL expressions, other values are quoted literals.
        private fun appendProjection(
            projection: RecipientAddress?,
            columns: Array<String>?,
            values: ContentValues2,
        ): StringBuilder {
            // Example: a mimeType value of "application/email-ls" gives "'application/email-ls' AS
            // mimeType", and a column found nowhere gives "NULL AS column". Literal values are
            // placed between quotes as they are. The columns must not be null.
            val builder = StringBuilder("SELECT ")
            var first = true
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
                    val mapped = projection?.get(column)
                    expression = mapped ?: "NULL AS $column"
                }
                builder.append(expression)
            }
            return builder
        }

        /**
         * Column map for account rows, built once and cached in accountProjectionRef. URIs are
         * built per row from _id, and syncStatus defaults to 0.
         */
        private fun buildAccountProjection(): RecipientAddress? {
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













        var cachedMailbox: Uri2? = null

        var cachedConversation: Uri2? = null

        private val databaseLazy: Lazy<SQLiteDataBase> = lazy(BodySqliteDataBaseLambda)

        private val messageDatabaseLazy: Lazy<SQLiteDataBase> = lazy(SqLiteDataBaseLambda)

        private var attachmentProjectionRef = AtomicReference<RecipientAddress?>()



        private var mergedConversationProjectionRef = AtomicReference<RecipientAddress?>()


        private var valuesMap: HashMap<String, String>? = null

        /**
         * Column map for attachment rows, cached after the first call; uri is built per row from
         * _id.
         */
        private fun getAttachmentProjection(): RecipientAddress? {
            if (attachmentProjectionRef.get() == null) {
                val builder = RecipientAddress.builder().add("_id", "_id")
                val projection = builder.add("_display_name", "fileName")
                    .add("_size", "size").add("uri", buildIdUri("uiattachment"))
                    .add("contentType", "mimeType").add("state", "uiState").add("destination", "uiDestination")
                    .add("downloadedSize", "uiDownloadedSize").add("contentUri", "contentUri").add("flags", "flags")
                    .add("contentId", "contentId").add("downloadFailureReason", "downloadFailureReason")
                    .add("isSign", "isSign").add("messageKey", "messageKey").build()
                attachmentProjectionRef.set(projection)
            }
            return attachmentProjectionRef.get()
        }

        private fun getContentUriForMatch(match: Int): Uri2? {
            return when (match) {
                0, 1 -> Account2.CONTENT_URI
                8192, 8193, 8194, 36883, 36884 -> EmailContent.EmailMessage.CONTENT_URI
                else -> null
            }
        }

        internal fun getDatabase(): SQLiteDataBase {
            return databaseLazy.value
        }

        // Capability bits of the account's protocol, plus the flags shared by every account.
        private fun getCapabilities(accountId: Long): Int {
            return Account2.restoreAccountWithId(accountId)?.let { account ->
                val protocol = account.getProtocol()
                var resultValue: Int
                if (StringUtils.areEqual("imap", protocol)) {
                    resultValue = 1065025
                } else if (StringUtils.areEqual("pop3", protocol)) {
                    resultValue = 1067008
                } else if (StringUtils.areEqual("eas", protocol)) {
                    // The EAS version string is parsed as a number; a missing or unparseable value
                    // means 2.5. Version 12.0 or higher selects the larger set, so "14.1" gives
                    // 1066081. An unknown protocol returns 0 without the shared bits.
                    val protocolVersion = account.protocolVersion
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
                    Logger2.d(TAG, "Unknown protocol for account $accountId")
                    return 0
                }
                resultValue or 0x10000 or 0x800000
            } ?: let {
                Logger2.log(TAG, "Account %d not found during getCapabilities $accountId")
                0
            }
        }

        /**
         * Column map for mailbox rows, cached after the first call. For a local mailbox (type 32),
         * unreadCount counts the unread messages that list it in localMailboxKey. For other
         * mailboxes it subtracts the unread messages that also belong to a local mailbox.
         * totalCount falls back to messageCount for types 3 and 4 or when totalCount is negative.
         */
        private fun getFolderProjection(): RecipientAddress? {
            if (folderProjectionRef.get() == null) {
                val projection = RecipientAddress.builder().add("_id", "_id").add("persistentId", "serverId")
                    .add("folderUri", buildIdUri("uifolder")).add("name", "displayName").add("flags", "flags")
                    .add("hasChildren", "flags&1").add("capabilities", "CASE WHEN (flags&16) !=0 THEN 8 ELSE 0 END")
                    .add("conversationListUri", buildIdUri("uimessages"))
                    .add("childFoldersListUri", buildIdUri("uisubfolders"))
                    .add(
                        "unreadCount",
                        "CASE WHEN type = 32 THEN (SELECT COUNT(*) FROM Message WHERE Mailbox._id IN(" +
                            EmailProviderDb.buildInClause("localMailboxKey") +
                            ") AND flagRead = 0)ELSE unreadCount - (SELECT COUNT(*) FROM Message WHERE mailboxKey = Mailbox._id AND flagRead = 0 AND localMailboxKey IS NOT NULL) END"
                    )
                    .add(
                        "totalCount",
                        "CASE WHEN totalCount<0 OR type=3 OR type=4 THEN messageCount ELSE totalCount END"
                    )
                    .add("refreshUri", buildIdUri("uirefresh")).add("syncStatus", "uiSyncStatus")
                    .add("accountKey", "accountKey").add("syncInterval", "syncInterval")
                    .add("lastSyncResult", "uiLastSyncResult")
                    .add("type", defaultSelection).add("loadMoreUri", buildIdUri("uiloadmore"))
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

        private fun mailboxSelection(mailboxId: Long, isLocal: Boolean): String {
            return if (isLocal) {
                " '" + mailboxId + "' IN(" + EmailProviderDb.buildInClause("localMailboxKey") + ") "
            } else {
                "mailboxKey = " + mailboxId + " AND localMailboxKey IS NULL"
            }
        }

        private fun getConversationProjection(merged: Boolean): RecipientAddress {
            var projection = (if (merged) mergedConversationProjectionRef else conversationProjectionRef).get()
            if (projection == null) {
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
                    .add("senderInfo", "fromList")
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
            val where = when (extractType(mailboxId)) {
                Mailbox.TYPE_INBOX -> prefix + "mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0 OR type = 1)"
                Mailbox.TYPE_DRAFTS -> prefix + "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=3)"
                7 -> prefix + "mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0 OR type = 7 OR type = 1)"
                Mailbox.TYPE_STARRED -> prefix +
                    "(flagCache=2 OR flagFavorite=1) AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1)"
                10 -> prefix +
                    "(flagCache=1 OR flagRead=0) AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1)"
                else -> throw IllegalArgumentException("No virtual mailbox for: " + mailboxId)
            }
            val builder = appendProjection(
                getConversationProjection(currentSelection == null && splitByType && groupConversations),
                projection,
                values
            )
            appendMessageListColumns(builder)
            if (groupConversations && currentSelection == null) {
                builder.append(" , messageSize_ as messageSize , mergeSenders , mergeIDs , mergeCount FROM ( ")
                if (splitByType) {
                    appendAdMergeSelect(builder)
                    builder.append(" (select * from Message")
                    builder.append(" WHERE 1==1" + (if (TextUtils2.isEmpty(where)) " " else " AND " + where))
                    builder.append(" AND messageType = 1")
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
                builder.append(" GROUP BY accountKey , chatkey) t1 left join Message on Message._id= t1.mid where t1.mid is not null")
            } else if (currentSelection != null) {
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
            val sql = builder.append(" ORDER BY timeStamp DESC LIMIT 1500").toString()
            return getMessageDatabase().selectRaw(sql, projection, null)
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

        private fun buildMeetingInfo(meetingInfo: EmailContent.CalendarEvent, organizer: String): String {
            val builder = PackedString.Builder()
            if (!StringUtils.isEmpty(meetingInfo.title)) {
                builder.put("TITLE", meetingInfo.title)
            }
            builder.put("ORGMAIL", organizer)
            builder.put("ALLDAY", meetingInfo.allDay.toString())
            builder.put("DTSTAMP", meetingInfo.dtStamp)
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






        fun addAttendees(selfAttendeeEmail: String?, eventEntity: CalendarEntity, relationship: Int) {
            val addresses = Address.AddressListParser.parse(selfAttendeeEmail)
            if (addresses.isNotEmpty()) {
                for (address in addresses) {
                    val values = ContentValues2()
                    values.put("attendeeRelationship", relationship)
                    values.put("attendeeName", address.personal)
                    values.put("attendeeEmail", address.address)
                    eventEntity.addSubValue(CalendarContract.Attendees.contentUri, values)
                }
            }
        }
        /**
         * 判断id是否属于有效账号id
         */
        fun isAccountKey(id: Long): Boolean {
            return id shr 32 == 268435456L
        }

        /**
         * 判断账户id和类型是二合一标志
         */
        fun isValidId(keyAndType: Long?): Boolean =  (if(keyAndType == null) false else keyAndType >= 1L shl 32)

        /**
         * 获取类型
         */
        fun extractType(id: Long): Int {
            return (id and 0xf).toInt()
        }

        fun extractAccountId(id: Long): Long {
            return id shr 32
        }

        fun encodeId(accountId: Long, type: Int): Long {
            return (accountId shl 32) + type
        }

        fun buildUri(type: String, id: String): String {
            return "content://com.email.sdk.provider/$type/$id"
        }

        fun getUri(type: String, id: Long): Uri2 {
            return Uri2.parse(buildContentUri(type, id))
        }

        fun getSearchMailbox(accountId: Long): Mailbox {
            val boxes = Mailbox.restoreMailboxOfType(accountId, Mailbox.TYPE_SEARCH)
            if (boxes == null) {
                val box = Mailbox()
                box.accountKey = accountId
                box.serverId = "__search_mailbox__"
                box.flagVisible = false
                box.displayName = "__search_mailbox__"
                box.syncInterval = 0
                box.type = Mailbox.TYPE_SEARCH
                box.flags = 8
                box.syncTime = -1L
                box.save()
                return box
            } else {
                return boxes
            }

        }

        fun initUris() {
            if (messageUri != null) return

            integrityCheck = Uri2.parse("content://com.email.sdk.provider/integrityCheck")
            mailboxUri = Uri2.parse("content://com.email.sdk.provider/status")
            messageListNotifierUri = Uri2.parse("content://com.email.sdk.uinotifications/uimessages")
            messageItemUri = Uri2.parse("content://com.email.sdk.uinotifications/chatmessages")
            folderNotifierUri = Uri2.parse("content://com.email.sdk.uinotifications/uifolder")
            accountFoldersNotifierUri = Uri2.parse("content://com.email.sdk.uinotifications/uifolders")
            accountNotifierUri = Uri2.parse("content://com.email.sdk.uinotifications/uiaccount")
            attachmentNotifierUri = Uri2.parse("content://com.email.sdk.uinotifications/uiattachment")
            attachmentUri = Uri2.parse("content://com.email.sdk.uinotifications/uiattachments")
            allAccountsNotifierUri = Uri2.parse("content://com.email.sdk.uinotifications/uiaccts")
            messageUri = Uri2.parse("content://com.email.sdk.uinotifications/uimessage")
            folderDetailUri = Uri2.parse("content://com.email.sdk.uinotifications/uirecentfolders")
            filterRuleNotifierUri = Uri2.parse("content://com.email.sdk.uinotifications/uifilterrulelist")
            searchResultUri = Uri2.parse("content://com.email.sdk.uinotifications/uisearch")

            uriMatcher.addURI("com.email.sdk.provider", "account", 0)
            uriMatcher.addURI("com.email.sdk.provider", "account/#", 1)
            uriMatcher.addURI("com.email.sdk.provider", "accountCheck/#", 4)
            uriMatcher.addURI("com.email.sdk.provider", "mailbox", 4096)
            uriMatcher.addURI("com.email.sdk.provider", "mailbox/*", 4097)
            uriMatcher.addURI("com.email.sdk.provider", "mailboxNotification/#", 4098)
            uriMatcher.addURI("com.email.sdk.provider", "mailboxMostRecentMessage/#", 4099)
            uriMatcher.addURI("com.email.sdk.provider", "mailboxCount/#", 4100)
            uriMatcher.addURI("com.email.sdk.provider", "message", 8192)
            uriMatcher.addURI("com.email.sdk.provider", "message/#", 8193)
            uriMatcher.addURI("com.email.sdk.provider", "attachment", 12288)
            uriMatcher.addURI("com.email.sdk.provider", "attachment/#", 12289)
            uriMatcher.addURI("com.email.sdk.provider", "attachment/message/#", 12290)
            uriMatcher.addURI("com.email.sdk.provider", "attachment/cachedFile", 12291)
            uriMatcher.addURI("com.email.sdk.provider", "body", 40960)
            uriMatcher.addURI("com.email.sdk.provider", "body/#", 40961)
            uriMatcher.addURI("com.email.sdk.provider", "hostauth", 16384)
            uriMatcher.addURI("com.email.sdk.provider", "hostauth/*", 16385)
            uriMatcher.addURI("com.email.sdk.provider", "credential", 45056)
            uriMatcher.addURI("com.email.sdk.provider", "credential/*", 45057)
            uriMatcher.addURI("com.email.sdk.provider", "syncedMessage/#", 8194)
            uriMatcher.addURI("com.email.sdk.provider", "messageMove", 8196)
            uriMatcher.addURI("com.email.sdk.provider", "messageChange", 8197)
            uriMatcher.addURI("com.email.sdk.provider", "deletedMessage", 24576)
            uriMatcher.addURI("com.email.sdk.provider", "deletedMessage/#", 24577)
            uriMatcher.addURI("com.email.sdk.provider", "updatedMessage", 20480)
            uriMatcher.addURI("com.email.sdk.provider", "updatedMessage/#", 20481)
            uriMatcher.addURI("com.email.sdk.provider", "policy", 28672)
            uriMatcher.addURI("com.email.sdk.provider", "policy/#", 28673)
            uriMatcher.addURI("com.email.sdk.provider", "uifolders/#", 36864)
            uriMatcher.addURI("com.email.sdk.provider", "uifullfolders/#", 36881)
            uriMatcher.addURI("com.email.sdk.provider", "uiallfolders/#", 36882)
            uriMatcher.addURI("com.email.sdk.provider", "uisubfolders/#", 36865)
            uriMatcher.addURI("com.email.sdk.provider", "chatmessages/#", 36883)
            uriMatcher.addURI("com.email.sdk.provider", "uimessages/#", 36866)
            uriMatcher.addURI("com.email.sdk.provider", "uimessage/#", 36867)
            uriMatcher.addURI("com.email.sdk.provider", "uiundo", 36868)
            uriMatcher.addURI("com.email.sdk.provider", "uirefresh/#", 36869)
            uriMatcher.addURI("com.email.sdk.provider", "uifolder/*", 36870)
            uriMatcher.addURI("com.email.sdk.provider", "uiaccount/#", 36871)
            uriMatcher.addURI("com.email.sdk.provider", "uiaccts", 36872)
            uriMatcher.addURI("com.email.sdk.provider", "uiattachments/#", 36873)
            uriMatcher.addURI("com.email.sdk.provider", "uiattachment/#", 36874)
            uriMatcher.addURI("com.email.sdk.provider", "uisearch/#", 36875)
            uriMatcher.addURI("com.email.sdk.provider", "uiaccountdata/#", 36876)
            uriMatcher.addURI("com.email.sdk.provider", "uiloadmore/#", 36877)
            uriMatcher.addURI("com.email.sdk.provider", "uiconversation/#", 36878)
            uriMatcher.addURI("com.email.sdk.provider", "uirecentfolders/#", 36879)
            uriMatcher.addURI("com.email.sdk.provider", "uifilterrulelist/#", 36886)
            uriMatcher.addURI("com.email.sdk.provider", "pickTrashFolder/#", 5)
            uriMatcher.addURI("com.email.sdk.provider", "pickSentFolder/#", 6)
            uriMatcher.addURI("com.email.sdk.provider", "uisearchrefresh/#", 36885)

            //register calendar,contact uri
            uriMatcher.addURI("com.email.sdk.provider", "event", 1048576)
            uriMatcher.addURI("com.email.sdk.provider", "event/#", 1048577)
            uriMatcher.addURI("com.email.sdk.provider", "eventAccount/#", 1048578)
            uriMatcher.addURI("com.email.sdk.provider", "eventAttachment", 61440)
            uriMatcher.addURI("com.email.sdk.provider", "eventAttachment/#", 61441)
            uriMatcher.addURI("com.email.sdk.provider", "alarm", 69632)
            uriMatcher.addURI("com.email.sdk.provider", "alarm/#", 69633)
            uriMatcher.addURI("com.email.sdk.provider", "attendee", 77824)
            uriMatcher.addURI("com.email.sdk.provider", "Attendee/#", 77825)
            uriMatcher.addURI("com.email.sdk.provider", "timezone", 81920)
            uriMatcher.addURI("com.email.sdk.provider", "timezone/#", 81921)
            uriMatcher.addURI("com.email.sdk.provider", "observance", 86016)
            uriMatcher.addURI("com.email.sdk.provider", "observance/#", 86017)
            uriMatcher.addURI("com.email.sdk.provider", "rsakey", 73728)
            uriMatcher.addURI("com.email.sdk.provider", "filterRule", 90112)
            uriMatcher.addURI("com.email.sdk.provider", "filterRule/#", 90113)
            uriMatcher.addURI("com.email.sdk.provider", "filterCondition", 94208)
            uriMatcher.addURI("com.email.sdk.provider", "filterCondition/#", 94209)

            uriMatcher.addURI("com.email.sdk.provider", "emlAttachment", 1044481)
            uriMatcher.addURI("com.email.sdk.provider", "emlAttachment/#", 1044480)
            ContactProvider.registerUris(uriMatcher)
        }

        init {
            // Last in the companion: the notifier uris set here are declared (with their initial null) above.
            initUris()
        }
    }
}
