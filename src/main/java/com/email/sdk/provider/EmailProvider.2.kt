package com.email.sdk.provider

import com.email.sdk.api.Folder2
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.ArrayColumnCursor
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.CompositeAccountCursor
import com.email.sdk.customUtil.sdk.ContentUris2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.MatrixCursor2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.mail.preferences.MailPreferences
import com.email.sdk.utils.CursorHelper
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.squareup.sqldelight.db.SqlCursor
import folders.FolderRepository
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex

class EmailProvider :IDataProvider{

    companion object {
        private val logTag = EmailProvider::class.java.simpleName
        internal val authority: String = getProviderAuthority()
        internal val defaultValues: ContentValues2 = getDefaultValues()

        internal val defaultSelection: String = getDefaultSelection()

        internal val uriMatcher: UriMatcher = getUriMatcher2()

        /**
         * lazy's default mode creates the instance once, even under concurrent first access.
         */
        val instance by lazy { EmailProvider() }

        internal val accountProjectionHolder by lazy { getAccountProjection() }
        internal val lazyDefaults by lazy { getFolderProjection() }

        private var attachmentUri: Uri2? = null
        private var accountBaseUri: Uri2? = null
        private var providerUri: Uri2? = null
        private var messageListUri: Uri2? = null
        private var searchResultUri: Uri2? = null
        private var messageFieldsUri: Uri2? = null
        private var folderUri: Uri2? = null
        private var uiAccountUri: Uri2? = null
        private var conversationUri: Uri2? = null
        private var folderDetailUri: Uri2? = null
        private var messageItemUri: Uri2? = null
        private var recentUri: Uri2? = null

        private    var cachedBody: Uri2?=null
        private    var cachedFolder: Uri2?=null

        private lateinit var pendingReference: AtomicReference<Any?>
        private lateinit var activeReference: AtomicReference<Any?>

    }

    private val counter: AtomicInteger = AtomicInteger(-1)
    private val pendingList: AtomicReference<ArrayList<Any>> = AtomicReference(ArrayList())
    private val seenKeys: MutableSet<Any> = hashSetOf()
    private val attachmentService: AttachmentService = LocalAttachmentService()

    private val attachmentService2 = attachmentService
    private val cache = ConcurrentHashMap<Any, Any>()


    private val mutex = Mutex()


    // Moves the message into the account's mailbox of type 7 when flagTop is set to -1.
    private fun updateMailboxKey(
        tableName: String, updates: ContentValues2?, accountKey: Long?, messageId: Long?,
        messageFlags: Int?
    ) {
        if (accountKey == null) {
            return
        }


        // Applies only when flagTop is -1 and messageFlags is not 3, 4, 6, 7 or 8; a null
        // messageFlags passes every check. A null updates throws here.
        if (updates!!.getAsInteger("flagTop") == -1 && (messageFlags == null || messageFlags != 3) && (messageFlags == null || messageFlags != 4) && (messageFlags == null || messageFlags != 7) && (messageFlags == null || messageFlags != 8) && (messageFlags == null || messageFlags != 6)) {
            var isEas = false

            // isEas stays false when no row matches messageId or reading the cursor throws a
            // RuntimeException.
            val hostCursor = getMessageDatabase().executeQuery("SELECT h.protocol, m.mailboxKey, a._id, chatkey FROM Message AS m INNER JOIN Account AS a ON m.accountKey=a._id INNER JOIN HostAuth AS h ON a.hostAuthKeyRecv=h._id WHERE m._id=?", bindArgs = arrayOf<Any?>(messageId.toString()))
            try {

                try {
                    if (hostCursor.moveToFirst()) {
                        isEas = "eas" == hostCursor.getString(0)
                    }
                }catch (e:RuntimeException){
                    Logger2.d(logTag, "handleInsertMessageInBlackList exception : "+e.message)
                }

            } finally {
                // Closed in finally, so the cursor is released even when moveToFirst or getString
                // throws something other than RuntimeException.
                hostCursor.close()
            }

            // Reuses the account's existing type-7 mailbox and creates one only when none exists.
            var newA = Mailbox.restoreMailboxOfType(accountKey, 7)

            if (null == newA){
                newA = Mailbox.createBlackListMailbox(accountKey, isEas)
            }


                val subEntiy = "update $tableName set mailboxKey="+newA.id+" where _id="+messageId
                // Runs before the mailboxKey update, so the non-EAS snapshot copied into
                // Message_Updates still holds the old mailboxKey.
                insertUpdates(getMessageDatabase(), isEas, newA.id,messageId.toString())
                getMessageDatabase().execSql(subEntiy)


        }
    }


    private fun queryMessages(query: Uri2, projection: Array<String>?): SqlCursor? {
        // Throws when the URI has fewer than two path segments. "0" is used only when segment 1 is
        // null.
        val accountId = query.getPathSegments()[1] as String? ?: "0"
        val notifyUri = accountBaseUri!!.buildUpon().appendEncodedPath(accountId).build()

        var accountCursor: AccountCursor? = findAccountCursor(accountId, projection)
        accountCursor?.let {
            CursorUtils.setNotifyUri(it, query, notifyUri)
        }
        // 268435456 is answered by the account cursor alone
        if (accountId != "268435456") {
            val retCursor = getMessageDatabase().selectRaw(buildSelectWithAliases(projection), projection, arrayOf<Any?>(accountId))
            val accountCursor2 = buildAccountCursorFromId(retCursor, accountId.toLong(), projection)
            CursorUtils.setNotifyUri(retCursor, query, notifyUri)
            // The second account cursor is added only when it is not empty.
            val accountCursors: Array<AccountCursor?> = if (CursorHelper.isNull(accountCursor2)) arrayOf(accountCursor) else arrayOf(accountCursor, accountCursor2)
            accountCursor = CompositeAccountCursor(accountCursors)
            CursorUtils.setNotifyUri(accountCursor, query, notifyUri)
        }

        return accountCursor
    }

    private fun notifyChange(uri: Uri2, accountKey: Long?, mailboxKey: Long?, updates: ContentValues2?) {
        // resetAll is skipped only when is_uiprovider is true. notifyUI defaults to true, so an
        // absent parameter still notifies.
        if (!uri.getBooleanQueryParameter("is_uiprovider", false)) {
            resetAll(uri)
        }

        if (uri.getBooleanQueryParameter("notifyUI", true) && hasMessageFields(updates) && accountKey != null && mailboxKey != null) {
            // The mailboxKey in updates is used when present; a stored null there throws.
            val messageMailboxId: Long = if (updates!!.containsKey("mailboxKey"))
                updates.getAsLong("mailboxKey")!!
            else accountKey
            notifyMailboxMessage(
                    messageMailboxId, accountKey, mailboxKey, true, updates)
        }
    }

    /**
     * Path segment 1 is read as an account, mailbox or message id depending on the match code.
     * Every branch returns null for an empty cursor. A null notifyUri means no notify URI is set.
     */
    private fun dispatchQueryHandler(id: Int, uri: Uri2, projection: Array<String>?, selection: String?, uiQuery: Boolean, skipNotify: Boolean): SqlCursor? {
        val pathSegments = uri.getPathSegments()
        val accountId = pathSegments[1] as String? ?: "0"
        val cursor: AccountCursor?
        val notifyUri: Uri2?
        when(id){
            36865 -> {
                val accountCursor = getMessageDatabase().selectRaw(buildAccountById(projection), projection, arrayOf<Any?>(accountId))
                if (CursorHelper.isNull(accountCursor)) {
                    return null
                }
                val accountKey = Mailbox.getAccountKey(accountId)
                cursor = buildAccountCursorFromId(accountCursor, accountKey, projection)
                notifyUri = ContentUris2.withAppendedId(accountBaseUri, accountKey)
            }

            36866 -> {
                val mailboxId = accountId.toLong()
                val folder: Folder2 = FolderRepository.getFolder(mailboxId)
                    ?: return if (projection != null) MatrixCursor2(projection) else null
                val queryNames = uri.getQueryParameterNames()
                val hasMessageKey = queryNames.contains("messageKey")
                val filterSelection = buildFilterSelection(queryNames, selection, uri)
                val searchSelection = buildSearchSelection(queryNames, uri)
                val limitParam = uri.getQueryParameter("limit")
                // -1 means no limit was given. A non-numeric limit throws NumberFormatException.
                val limit = if (limitParam != null) limitParam.toInt() else -1
                val messageCursor: AccountCursor?
                if (isVirtualMailbox(mailboxId)) {
                    val type = extractType(mailboxId)
                    // Threading is forced off for virtual mailboxes of type 3 or 4, whatever the
                    // preference says.
                    val isSpecialType = type == 4 || type == 3
                    messageCursor = queryVirtualMailboxMessages(
                        projection, mailboxId, uiQuery, searchSelection, filterSelection,
                        MailPreferences.getInstance().isThreadEnabled() && !isSpecialType,
                        MailPreferences.getInstance().isPreviewEnabled()
                    )
                } else {
                    val isSearch: Boolean
                    val addSearchBox: Boolean
                    val isSpecialFolder: Boolean
                    // In search mode the drafts and outbox check is skipped. Threading is still
                    // disabled for search mailboxes through the "__search_mailbox__" serverId
                    // prefix. Preview is always off in trash.
                    if (queryNames.contains("searchFilter")) {
                        isSearch = true
                        addSearchBox = queryNames.contains("addSearchBoxMessage")
                        isSpecialFolder = false
                    } else {
                        isSpecialFolder = folder.isDrafts() || folder.isOutbox()
                        isSearch = false
                        addSearchBox = false
                    }
                    messageCursor = getMessageDatabase().selectRaw(
                        buildMessageListQuery(
                            projection, searchSelection, filterSelection, uiQuery,
                            MailPreferences.getInstance().isThreadEnabled() && !isSpecialFolder
                                    && !folder.getServerId().startsWith("__search_mailbox__"),
                            !folder.isTrash() && MailPreferences.getInstance().isPreviewEnabled(),
                            isSearch, accountId.toLong(), folder.getAccountKey(), addSearchBox, limit,
                            folder.getType(), hasMessageKey
                        ), projection, null
                    )
                }
                // With skipNotify the cursor gets no notify URI. Search results share
                // searchResultUri instead of a per-account URI.
                notifyUri = if (!skipNotify) {
                    if (uri.getQueryParameter("searchFilter") != null) {
                        searchResultUri
                    } else {
                        messageListUri!!.buildUpon().appendPath(accountId).build()
                    }
                } else {
                    null
                }
                if (CursorHelper.isNull(messageCursor)) {
                    return null
                }
                cursor = MessageListCursor(messageCursor, mailboxId)
            }

            36867 -> {
                val c1 = buildMessageFields(projection, accountId)
                val query = c1.query
                val selectionArg = c1.selection
                // Bind order must match the placeholders in the built query: the selection value
                // first, then accountId.
                cursor = if (selectionArg != null) {
                    getMessageDatabase().selectRaw(query, projection, arrayOf<Any?>(selectionArg, accountId))
                } else {
                    getMessageDatabase().selectRaw(query, projection, arrayOf<Any?>(accountId))
                }
                notifyUri = messageFieldsUri!!.buildUpon().appendPath(accountId).build()
            }

            36870 -> {
                val mailboxId = accountId.toLong()
                if (!isVirtualMailbox(mailboxId)) {
                    val folderCursor: AccountCursor
                    try {
                        folderCursor = getMessageDatabase().selectRaw(buildFolderListQuery(projection, accountId), projection, arrayOf<Any?>(accountId))
                    } catch (e: RuntimeException) {
                        Logger2.d(logTag, "uiQuery 2 cursor getCount e : " + e.message)
                        return null
                    }
                    // The non-virtual folder list requires a projection. A null projection throws
                    // here.
                    val columns = projection!!
                    var nameIndex = -1
                    var typeIndex = -1
                    // An index stays -1 when its column is not requested. The loop stops once both
                    // columns are found.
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
                    // Non-empty results are copied into an in-memory cursor and the source is
                    // closed. An empty cursor is passed on and rejected by the null check after
                    // the when.
                    if (folderCursor.moveToFirst()) {
                        cursor = fillFolderCursor(ArrayColumnCursor(columns), columns.size, folderCursor, nameIndex, typeIndex)
                        folderCursor.close()
                    } else {
                        cursor = folderCursor
                    }
                } else {
                    cursor = getVirtualFolderCursor(mailboxId)
                }
                notifyUri = folderUri!!.buildUpon().appendPath(accountId).build()
            }

            36871 -> {
                // 268435456 is filled in memory instead of being read from the database
                if (accountId == "268435456" && projection != null) {
                    // The combined row is built only when a projection is given. Otherwise this id
                    // is looked up in the database like any other.
                    val combinedCursor = ArrayColumnCursor(projection, 1)
                    cursor = combinedCursor
                    fillCombinedAccountRow(combinedCursor)
                } else {
                    cursor = getMessageDatabase().selectRaw(buildUiAccountQuery(projection, accountId), projection, arrayOf<Any?>(accountId))
                }
                notifyUri = uiAccountUri!!.buildUpon().appendPath(accountId).build()
            }

            36873 -> {
                val contentTypes = uri.getQueryParameters("contentType")
                cursor = getMessageDatabase().selectRaw(buildAttachmentQuery(projection, contentTypes, selection), projection, arrayOf<Any?>(accountId))
                if (CursorHelper.isNull(cursor)) {
                    return null
                }
                notifyUri = attachmentUri!!.buildUpon().appendPath(accountId).build()
            }

            36874 -> {
                cursor = getMessageDatabase().selectRaw(buildConversationQuery(projection, accountId), projection, arrayOf<Any?>(accountId))
                notifyUri = conversationUri!!.buildUpon().appendPath(accountId).build()
            }

            36878 -> {
                cursor = getMessageDatabase().selectRaw(buildMessageByIdQuery(projection), projection, arrayOf<Any?>(accountId))
                notifyUri = null
            }

            36879 -> {
                cursor = getMessageDatabase().selectRaw(buildFolderDetailQuery(projection), projection, arrayOf<Any?>(accountId))
                notifyUri = folderDetailUri!!.buildUpon().appendPath(accountId).build()
            }

            36881 -> {
                val accountCursor = getMessageDatabase().selectRaw(buildAccountQuery(projection), projection, arrayOf<Any?>(accountId))
                if (CursorHelper.isNull(accountCursor)) {
                    return null
                }
                cursor = buildAccountCursorFromId(accountCursor, accountId.toLong(), projection)
                notifyUri = accountBaseUri!!.buildUpon().appendEncodedPath(accountId).build()
            }

            36882 -> {
                notifyUri = accountBaseUri!!.buildUpon().appendEncodedPath(accountId).build()
                var accountCursor: AccountCursor? = findAccountCursor(accountId, projection)
                if (accountId != "268435456") {
                    val allAccountsCursor = getMessageDatabase().selectRaw(buildAccountQuery(projection), projection, arrayOf<Any?>(accountId))
                    CursorUtils.setNotifyUri(allAccountsCursor, uri, notifyUri)
                    accountCursor?.let {
                        CursorUtils.setNotifyUri(it, uri, notifyUri)
                    }
                    // The database cursor comes before the findAccountCursor result here, the
                    // reverse of queryMessages. It is left out when empty.
                    val accountCursors: Array<AccountCursor?> = if (CursorHelper.isNull(allAccountsCursor)) arrayOf(accountCursor) else arrayOf(allAccountsCursor, accountCursor)
                    accountCursor = CompositeAccountCursor(accountCursors)
                }
                cursor = accountCursor
            }

            36883 -> {
                cursor = getMessageDatabase().selectRaw(buildMessageListByIdQuery(projection, selection), projection, arrayOf<Any?>(accountId))
                notifyUri = messageItemUri!!.buildUpon().appendPath(accountId).build()
            }

            36886 -> {
                cursor = loadRecentCursor(accountId)
                notifyUri = recentUri!!.buildUpon().appendPath(accountId).build()
            }

            else -> {
                notifyUri = null
                cursor = null
            }
        }

        if (CursorHelper.isNull(cursor)) {
            return null
        }
        if (notifyUri != null && cursor != null) {
            CursorUtils.setNotifyUri(cursor, uri, notifyUri)
        }
        return cursor
    }


    /**
     * EAS moves are recorded through insertMessageMove instead of the Message_Updates copy. where
     * is a comma-separated id list placed inside IN(...). Rows that conflict with existing ones
     * are skipped rather than failing the insert.
     */
    private fun insertUpdates(sqLiteDatabase:SQLiteDataBase,isEas:Boolean, newMailBox: Long,where: String) {
        if (isEas) {
            return insertMessageMove(where, newMailBox)
        }
        sqLiteDatabase.execSql(
            "insert or ignore into Message_Updates select * from Message where _id in(" + where + ")"
        )
    }

    private fun buildMessageResult(mailUri: Long, args: Bundle2?):Uri2{
        val mailbox = getMailboxById(mailUri, 3)
        // args must not be null. With an "_id" entry the stored message is restored; otherwise a
        // new empty message is used.
        val mailmessage = if (args!!.containsKey("_id")) EmailContent.Message.restoreMessageWithId(args.getLong("_id")) else EmailContent.Message()
        return buildMessageUri(mailmessage, mailbox, args)
    }


    private fun insertUpdateIds(sqLiteDatabase:SQLiteDataBase, isEas: Boolean, mailboxKey: Long?, ids: Array<out Any?>?) {
        // Does nothing for null or empty ids or a null mailboxKey. For ids [5, 9, 12] the loop
        // builds "5,9,12,", and setLength drops the trailing comma. Each element goes in through
        // its string form.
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
     * selection is an optional bind argument that precedes accountId when present.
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
     * Two keys are equal when authority, accountId and mailboxId all match, and hashCode combines
     * the same three fields so it agrees with equals.
     */
    private inner class AuthorityKey {
        val mailboxId: Long
        val accountId: Long
        private val authority: String

        constructor(authority: String, accountId: Long, mailboxId: Long) {
            this.authority = authority

            this.accountId = accountId
            this.mailboxId = mailboxId
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other == null) return false
            other as AuthorityKey

            if (mailboxId!=other.mailboxId)return false
            if (accountId!=other.accountId)return false
            if (authority != other.authority) return false

            return true
        }

        override fun hashCode(): Int {
            var result = authority.hashCode()
            result = 31 * result + mailboxId.hashCode()
            result = 31 * result + accountId.hashCode()
            return result
        }
    }

}
