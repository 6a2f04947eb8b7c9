package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.customUtil.sdk.SimpleCursorBuilder
import com.email.sdk.customUtil.sdk.ExtrasCursorBuilder
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.CursorBuilder
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.mail.preferences.MailPreferences
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.utils.CommonMailUtil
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

import kotlinx.coroutines.i0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class EmailProvider : IDataProvider {
    interface AttachmentService {
        fun handle(id: Long)
    }
    private inner class AuthorityKey(private val authority: String,val accountId: Long,val mailboxId: Long) {
        /**
         * Two keys are equal only when authority, accountId and mailboxId all match, the same
         * fields hashCode mixes.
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
        override fun hashCode(): Int {
            var result = authority.hashCode()
            // Each 64-bit id is folded into 32 bits by XORing its high half into its low half. For
            // example, 0x1_0000_0002 gives 1 xor 2 = 3.
            result = 31 * result + (mailboxId xor (mailboxId ushr 32)).toInt()
            result = 31 * result + (accountId xor (accountId ushr 32)).toInt()
            return result
        }
    }

    private var counter = AtomicInteger(-1)
    private val pendingList = AtomicReference<Any>(ArrayList<Any?>())
    private val seenKeys = HashSet<Any?>()
    private val attachmentService: AttachmentService = AttachmentServiceImpl()
    private val activeAttachmentService: AttachmentService = attachmentService
    private val cache = ConcurrentHashMap<Any?, Any?>()
    private val mutex = Mutex()

    private fun requireAccountMatch(cursor: WarpCursor?, accountId: Long?, account_PROJECTION: Array<String>?): AccountCursor? {
        // A null projection yields null instead of an empty builder.
        if (account_PROJECTION == null) return null
        val project = SimpleCursorBuilder(account_PROJECTION)
        if (cursor != null) {
            try {
                // The cursor is closed even if filling rows throws.
                fillAccountRows(cursor, project, accountId, account_PROJECTION)
            } finally {
                cursor.close()
            }
        }
        return project
    }

    private fun startSyncNow(mailbox: Mailbox, deltaMessageCount: Int) {
        Logger2.d(TAG,"EmailProvider startSyncNow...")
        val extras: Bundle2 = Mailbox.createSyncBundle(mailbox.getId())
        extras.putBoolean("expedited", true)
        extras.putInt("__deltaMessageCount__", deltaMessageCount)
        extras.putBoolean("__needRetry__", true)
        extras.putString("callback_uri", EmailContent.syncCallbackUri().toString())
        extras.putString("callback_method", "sync_status")
        // Throws when no service proxy exists for the account.
        val proxy = MailServiceProxy.getServiceForAccount(mailbox.getAccountKey())!!
        proxy.startSync(mailbox.getAccountKey(), mailbox.getId(), extras)
    }

    private fun mailboxFromKey(uri: Uri2): Mailbox? {
        return Mailbox.restoreWithId(uri.lastPathSegment()!!.toLong())
    }

    private fun loadUiAccounts(accounts_PROJECTION: Array<String>?): SqlCursor? {
        val cursor = sqLiteDataBase.rawQuery("select _id from Account",EmailContent.idProjection(),arrayOf())
        var project: CursorBuilder? = null
        try {

            val accountIds=CursorUtils.copyOf(cursor)
            val hasMultipleAccounts=accountIds.getCount() > 1//判断是否有多个账户
            val bundle=Bundle2().also {
                it.putInt("accounts_loaded",1)
            }
            // The builder is sized for the account count. The combined row is added first, and
            // only when more than one account exists.
            project = if (accounts_PROJECTION != null) ExtrasCursorBuilder(accounts_PROJECTION,accountIds.getCount(),bundle) else null
            if (hasMultipleAccounts&&project!=null)addCombinedAccountRow(project)
            val rowValues = arrayOfNulls<Any>(accounts_PROJECTION!!.size)
            while (accountIds.moveToNext()) {
                // A null id falls back to "0".
                val accountId = accountIds.getString(0) ?: "0"
                val cursor2 = sqLiteDataBase.rawQuery(accountQuery(accounts_PROJECTION,accountId),accounts_PROJECTION,arrayOf(accountId))
                // Each per-account cursor is closed before the next id is read, and the outer id
                // cursor is closed in finally.
                try {
                    if (CursorUtils.moveToNext(cursor2)) {
                        for (i1 in accounts_PROJECTION.indices) {
                            rowValues[i1] = cursor2.getString(i1)
                        }
                        project?.addRow(rowValues)
                    }
                } finally {
                    cursor2.close()
                }
            }
        }catch (e: RuntimeException) {
            e.printStackTrace()
            Logger2.d(TAG,"uiAccounts exception : ${e.message}")
            // Any RuntimeException while building rows makes the whole result null rather than
            // partial.
            return null
        }finally {
            cursor.close()
        }
        return project
    }

    private fun findOrCreateMailbox(accountId: Long, mailboxType: Int): Mailbox? {
        // A new mailbox is created only when none of that type exists for the account.
        var mailbox = Mailbox.restoreForType(accountId, mailboxType)
        if (mailbox == null) {
            mailbox = createMailbox(accountId, mailboxType)
        }
        return mailbox
    }

    private fun loadSyncMailboxes(): SqlCursor? {
        // Starts a sync with no extra message count for every type 0 mailbox. The result is always
        // null.
        val cursor = query(Mailbox.contentUri(), Mailbox.contentProjection(), "type = 0", null, null)!!
        while (CursorUtils.moveToNext(cursor)) {
            startMailboxSync(EmailContent.getContent(cursor, Mailbox::class), 0)
        }
        return null
    }

    private fun countMessages(uri: Uri2): SqlCursor?{
        return sqLiteDataBase.rawQuery("select count(*) from Message where mailboxKey=?",null, arrayOf(uri.lastPathSegment()))
    }

    private fun deleteAccount(uri: Uri2): Int {
        val accountId = uri.lastPathSegment()!!.toLong()
        // Returns 1 on success. A missing account or email address throws and yields 0.
        try {
            val account_j = Account2.restoreWithId(accountId)
            removeAccountData(account_j, true)
            MailPreferences.getInstance().clearAccount(account_j?.getEmailAddress()!!)
            ContactHelper.clearAccount(account_j?.getEmailAddress()!!)
            // Listeners are notified only after preferences and contacts for the address are
            // cleared.
            notifyAccountsChanged()
            return 1

        } catch (e: Exception) {
            Logger2.d(TAG,"Exception while deleting account $e")
        }
        return 0
    }

    private fun messageFromKey(uri: Uri2): EmailContent.Message ?{
        return EmailContent.Message.restoreWithId(uri.lastPathSegment()!!.toLong())
    }

    private fun removeMailbox(uri: Uri2): Int{
        val accountId = uri.lastPathSegment()!!.toLong()
        // Passing false removes the account's data but keeps the account, which is then restarted.
        // Always returns 1.
        removeAccountData(Account2.restoreWithId(accountId), false)
        notifyAccountsChanged()
        restartAccount(accountId)
        return 1
    }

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
            // The folder-type column is replaced by a display name built from the raw type column.
            // It throws if the raw type is null.
            if (folderTypeIdx == i) {
                val sendFolderProject = cursor.getIntOrNull(rawFolderType)!!
                row.add(Folder2.folderName(sendFolderProject, cursor.getString(i)))
            } else {
                row.add(cursor.getString(i))
            }
            i++
        }
        return builder
    }

    private fun uiDeleteMessage(uri: Uri2): Int{
        var deletedCount = 0
        val message=messageFromKey(uri) ?: return 0
        val mailbox = Mailbox.restoreWithId(message.getMailboxKey())
        if (mailbox == null)return 0
        // Messages outside mailbox types 6, 3 and 4 are not deleted. They are moved into the
        // account's type 6 mailbox, with mailboxKey set to null when that mailbox does not exist.
        if (mailbox.getType() != 6 && mailbox.getType() != 3 && mailbox.getType() != 4) {
            val last_mailbox: Mailbox? = Mailbox.restoreForType(message.getAccountKey(), 6)
            val values = ContentValues2()
            values.putLong("mailboxKey", if(last_mailbox!=null) last_mailbox.getId() else null)
            prepareMoveValues(values, message)
            val n = updateMessage(uri, values, true)
            notifyFolderChanged(mailbox.getId(), mailbox.getAccountKey(), true)
            clearMessageState(message.getId())
            syncMessageMove(values, message.getAccountKey(), message.getServerId())
            return n
        }
        return try {
            val ids : Array<String>?
            val inCpt : String
            // With an "ids" parameter every listed id is deleted. Without it, only the message
            // named by the path is deleted. The mailbox type check above always uses the path
            // message.
            if(uri.queryParameter("ids") != null){
                val idsStr = uri.queryParameter("ids")!!
                ids =Regex(",").split(idsStr, 0).toTypedArray<String>()
                // Only numeric ids are put into the statements below
                inCpt = ids.joinToString(",") { it.trim().toLong().toString() }
            }else{
                ids = null
                inCpt = message.getId().toString()
            }
            // The rows are copied into Message_Deletes from both Message_Updates and Message
            // before either table is deleted from, so this statement must stay first.
            sqLiteDataBase.execSQL(StringFormatter.format("insert or replace into Message_Deletes select * from (select * from Message_Updates where  _id in (%s) union all select * from Message where _id in (%s) )", inCpt, inCpt))
            sqLiteDataBase.execSQL("delete from Message_Updates where _id in($inCpt)")
            deletedCount = sqLiteDataBase.delete("Message","_id in ($inCpt)",null)
            // Per-message state is cleared in the background only for the batch path, and only
            // when at least one row was removed.
            if (ids != null && 0 < deletedCount) {
                CoroutineContexts.scope().launch(i0_2.a()) {
                    ids.forEach { clearMessageState(it.toLongOrNull()) }
                }
            }
            notifyFolderChanged(mailbox.getId(), mailbox.getAccountKey(), false)
            notifyUi(cachedFolder, null)
            updateMailboxCounts(mailbox.getId(), mailbox.getAccountKey())
            deletedCount
        } catch (e: Exception) {
            Logger2.e(TAG,"uiDeleteMessage Exception:$e")
            deletedCount
        }
    }

    private fun buildUiFolderRow(folderId: Long): AccountCursor {
        val builder: CursorBuilder = SimpleCursorBuilder(Projection.folderProjection(), 1)
        builder.addRow(folderRowValues(accountIdOf(folderId), mailboxTypeOf(folderId)))
        return builder
    }

    private fun filterRuleQuery(accountId: String?): WarpCursor?{
        // Selects the first and second condition type and content for each rule, newest rule
        // first.
        var where =
            "SELECT _id,name,${conditionColumn(
                "type",
                "firsttype",
                0 +1,
                0
            )},${conditionColumn("content", "firstcontent", 0 +1, 0)},${conditionColumn(
                "type",
                "secondtype",
                0 +2,
                0 +1
            )},${conditionColumn("content", "secondcontent", 0 +2, 0 +1)} FROM FilterRule WHERE accountKey = ? ORDER BY _id DESC"
        return sqLiteDataBase.rawQuery(where, null,arrayOf(accountId))
    }

    private fun folderRowValues(accountId: Long, type: Int): Array<Any?> {
        val folderId = combinedFolderId(accountId, type)
        val uiLvIdStr = folderId.toString()
        // Indexes not assigned below stay null in the returned row.
        val values=arrayOfNulls<Any?>(Projection.folderProjection().size)

            values[0] = folderId
            values[2] = uiUri("uifolder", uiLvIdStr)
            values[3] = Folder2.folderName(Folder2.uiType(type), "")
            values[4] = 0
            if (type != 3) {
                values[5] = 4128
            } else {
                values[5] = 4096
            }
            values[6] = uiUri("uimessages", uiLvIdStr)
            values[11] = uiUri("uirefresh", uiLvIdStr)
            values[18] = accountId
            val uiLvIdStr2 = accountId.toString()
            var argCpt: Array<String>? = null
            var where = ""
            when (type) {
                0 -> {
                    // For type 0 the unread selection is set only for id 268435456. Other accounts
                    // leave indexes 9 and 14 null.
                    if (accountId == 268435456L) {
                        values[9] = EmailContent.uriWithSelection(
                            EmailContent.Message.contentUri(),
                            "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type = 1) AND flagRead=0",
                            null
                        )
                        // values[14] follows the same mapping as defaultSelection: 0 to 2, 3 to 4,
                        // 9 to 128, 10 to 2048.
                        values[14] = 2
                    }
                }
                3 -> {
                    where =
                        "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=" + 3 + ") "
                    values[10] = EmailContent.uriWithSelection(EmailContent.Message.contentUri(), where, null)
                    values[14] = 4
                }
                9 -> {
                    // With id 268435456 no accountKey filter or argument is added, so the
                    // selection spans all accounts. The where prefix ends in "AND " and is
                    // completed by the clause appended below.
                    if (accountId == 268435456L) {
                        where =
                            "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1) AND "
                    } else {
                        argCpt = arrayOf(uiLvIdStr2)
                        where =
                            "accountKey= ? AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1) AND "
                    }
                    values[9] = EmailContent.uriWithSelection(
                        EmailContent.Message.contentUri(),
                        where + "flagRead=0 AND flagFavorite =1",
                        argCpt
                    )
                    values[14] = 128
                }
                10 -> {
                    if (accountId != 268435456L) {
                        argCpt = arrayOf(uiLvIdStr2)
                        where =
                            "accountKey= ? AND "
                    }
                    values[9] = EmailContent.uriWithSelection(
                        EmailContent.Message.contentUri(),
                        where + "flagRead=0 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1)",
                        argCpt
                    )
                    values[14] = 2048
                }
            }
        return values
    }

    private fun refreshMailbox(mailbox: Mailbox?): SqlCursor? {
        if (mailbox == null) {
            return null
        }
        // For a type 8 mailbox, the current search offset advances by 10 before more results are
        // loaded, and it throws if no search params are held. Any other mailbox syncs 10 more
        // messages.
        if (mailbox.getType() == 8) {
            val searchParams = SearchHolder.currentParams()!!
            searchParams.setOffset(searchParams.getOffset() + 10)
            loadMoreSearchResults(mailbox.getAccountKey(),mailbox.getId())
        } else {
            startMailboxSync(mailbox, 10)
        }
        return null
    }

    private fun handleBccMySelf(values: ContentValues2, messageId: Long){
        val cursor = sqLiteDataBase.query("SELECT h.protocol, m.mailboxKey, a._id, chatkey FROM Message AS m INNER JOIN Account AS a ON m.accountKey=a._id INNER JOIN HostAuth AS h ON a.hostAuthKeyRecv=h._id WHERE m._id=?", args = arrayOf("" + messageId))
        var bccMySelf = false
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                    // bccMySelf is true only when the receiving protocol is "eas". If the query
                    // fails it stays false and is still applied.
                    bccMySelf = "eas" == cursor.getString(0)
                }
        }catch (e: RuntimeException) {
            Logger2.d(TAG,"handleBccMySelfMessage exception : ${e.message}")
        }finally {
            cursor.close()
        }
        applyBccMySelf(values, bccMySelf, messageId)
    }

    private fun startMailboxSync(mailbox: Mailbox?, deltaMessageCount: Int): SqlCursor?{
        if (mailbox != null) {
            CommonMailUtil.registerSyncCallback(mailbox.getId(), object : ICommonMiMailUtil.Callback {
                override fun onResult(mailboxId: Long, result: Int) {
                    val update = ContentValues2()
                    update.putInt("uiSyncStatus", 0)
                    update.putInt("uiLastSyncResult", result)
                    // When a sync finishes, the status is reset to 0 and its result stored, then
                    // the folder is notified.
                    sqLiteDataBase.update("Mailbox", update, authority, arrayOf(mailboxId))
                    notifyFolderChanged(mailbox.getId(), mailbox.getAccountKey(), false)
                }
            })

            // The callback is registered before the sync is started, so it is already in place
            // when the result comes back.
            startSyncNow(mailbox, deltaMessageCount)
        }
        return null
    }

    companion object {
        /**
         * One shared instance, created on first access.
         */
        val instance: EmailProvider by lazy { EmailProvider() }
        private val TAG = "EmailProvider"
        /**
         * Despite its name, this is the "_id=?" where clause used for single-row updates.
         */
        private val authority :String = "_id=?"
        internal val defaultValues = ContentValues2()
        /**
         * Maps a mailbox type to a UI folder flag, for example type 0 to 2 and type 10 to 2048.
         * Any unlisted type maps to 1.
         */
        internal val defaultSelection = "CASE type WHEN 0 THEN 2 WHEN 3 THEN 4 WHEN 4 THEN 8 WHEN 5 THEN 16 WHEN 6 THEN 32 WHEN 7 THEN 64 WHEN 9 THEN 128 WHEN 10 THEN 2048 WHEN 8 THEN " + Folder2.uiType(8) + " WHEN 32 THEN 8192 ELSE 1 END"
        internal val uriMatcher = UriMatcher(-1)
        private val sqLiteDataBase: SQLiteDataBase by lazy { SQLiteDataBase() }
        private val bodySqliteDataBase: SQLiteDataBase by lazy { SQLiteDataBase() }
        private var attachmentIdRef = AtomicReference<Any?>(null)
        private var accountIdRef = AtomicReference<Any?>(null)
        private var mailboxIdRef = AtomicReference<Any?>(null)
        private var messageIdRef = AtomicReference<Any?>(null)
        private var searchKeyRef = AtomicReference<Any?>(null)
        private var syncKeyRef = AtomicReference<Any?>(null)
        private var contactProvider: ContactProvider? = null
        var accountListCache: Uri2? = null
        var accountCache: Uri2? = null
        var accountUri: Uri2? = null
        var cachedFolder: Uri2? = null
        var accountUri2: Uri2? = null
        var cachedBody: Uri2? = null
        var mailboxUri: Uri2? = null
        var folderUri: Uri2? = null
        var accountBaseUri: Uri2? = null
        var attachmentUri: Uri2? = null
        var attachmentUri2: Uri2? = null
        var cachedSettings: Uri2? = null
        var cachedCalendar: Uri2? = null
        var messageUri: Uri2? = null
        private var tableNames: HashMap<Int, String>
        init {
            // initialize() runs before tableNames is filled, so it must not read tableNames.
            initialize()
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
    }
}
