package com.email.sdk.provider

import batch.BatchOperation
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.coroutines.AppCoroutines
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.DbQuery
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.service.EmailServices
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utils.AccountUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.TextUtils2
import com.squareup.sqldelight.db.SqlCursor
import kotlinx.coroutines.delay
import kotlinx.coroutines.i0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Each entry in entries is keyed by AuthorityKey and lives only until delaySync removes it. mutex
 * serializes the conversation notification checks.
 */
class EmailProvider : IDataProvider {

    private val mAccountNumCount = AtomicInteger(-1)

    private val mNeedQueryConversationCount = AtomicReference(ArrayList<Uri2>())

    private val mQueryingConversationCount = HashSet<Uri2>()

    private val mAttachmentService: AttachmentService = AttachmentServiceImpl()
    private val attachmentService: AttachmentService = mAttachmentService

    private val entries = ConcurrentHashMap<AuthorityKey, Any>()

    private val mutex = Mutex()

    /**
     * Two keys are equal only when the authority, account id and mailbox id all match.
     */
    private inner class AuthorityKey(
        private val mAuthority: String,
        val accountId: Long,
        val mailboxId: Long
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null) {
                return false
            }
            // The other object must be an AuthorityKey; any other type makes this cast throw
            // instead of returning false.
            other as AuthorityKey
            return mailboxId == other.mailboxId && accountId == other.accountId && mAuthority == other.mAuthority
        }

        override fun hashCode(): Int {
            // This hashes the same three fields that equals compares, so equal keys always land in
            // the same bucket.
            return (mAuthority.hashCode() * 31 + mailboxId.hashCode()) * 31 + accountId.hashCode()
        }
    }

    /**
     * This returns one row per mailbox of the account: the mailbox key, the count of messages with
     * flagRead 0, and the count with flagSeen 0. For example, three messages with one read and
     * none seen give (key, 2, 3).
     */
    private fun queryMailboxCounts(accountId: Uri2): SqlCursor {
        val sql = "SELECT mailboxKey" +
                ", SUM(CASE flagRead WHEN 0 THEN 1 ELSE 0 END), " +
                "SUM(CASE flagSeen WHEN 0 THEN 1 ELSE 0 END)\n" +
                "FROM Message\n" +
                "WHERE accountKey = ?\n" +
                "GROUP BY mailboxKey"
        // The account id is the URI's last path segment, bound as a parameter rather than spliced
        // into the SQL.
        val params = arrayOf<Any?>(accountId.getLastPathSegment())
        return getMessageDatabase()
            .rawQuery(sql, null, params)
    }

    private fun markTruncated(messageId: Long, truncated: Int) {
        val uri = DbQuery.withAppendedId(
            EmailContent.EmailMessage.getContentUri(),
            messageId
        )
        val values = ContentValues2()
        values.put("turncated", truncated)
        update(uri, values, null, null)
    }

    /**
     * This returns "" when the column is empty or every account is hidden. Otherwise it returns "(
     * col like '%a%'  or col like '%b%' )". The outer parentheses keep the OR chain grouped when
     * it is ANDed with other conditions.
     */
    private fun buildAccountSelection(column: String): String {
        if (TextUtils2.isEmpty(column)) {
            return ""
        }

        val builder = StringBuilder()
        var firstTime = true
        for (account in AccountUtils.getAccountList()) {
            if (account.isHidden()) {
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
            builder.append(account.getAddress()?.replace("'", "''"))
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
     * A message that already has a server id gets localMailboxKey cleared. A null message leaves
     * values untouched.
     */
    private fun removeInvalidMailboxKey(values: ContentValues2, message: EmailContent.EmailMessage?) {
        if (message == null) {
            return
        }
        if (!StringUtils.isEmpty(message.getServerId())) {
            values.putNull("localMailboxKey")
        }
    }

    private fun notifyUriWithSuffix(baseUri: Uri2?, suffix: String?) {
        if (baseUri == null) {
            return
        }
        // A null suffix notifies the base URI itself.
        val targetUri = if (suffix != null) baseUri.buildUpon().appendPath(suffix).build() else baseUri
        WpsQueryHandler.notifyChange(targetUri)
    }

    private fun notifyAccountChange(accountId: Long?) {
        if (accountId == null) {
            return
        }
        notifyUriWithSuffix(accountNotifierUri, accountId.toString())
        notifyUriWithSuffix(allAccountsNotifierUri, null)
        notifyUriWithId(accountFoldersNotifierUri, accountId)
    }

    private fun notifyMessageChange(message: EmailContent.EmailMessage?, messageId: Long?) {
        // When message is null, messageId must be non-null, or the !! throws.
        val safeMessage = message ?: EmailContent.EmailMessage.restoreMessageWithId(messageId!!)
        if (safeMessage != null) {
            notifyAttachmentChange(safeMessage.getAttachmentCount())
        }
    }

    private fun queryContacts(
        uri: Uri2,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): SqlCursor? {
        // With no contact provider, queries return null and updateContacts returns 0.
        val provider = contactProvider ?: return null
        return provider.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    private fun notifyAttachmentChange(value: Int?) {
        if (value == null) {
            return
        }
        notifyUriWithId(attachmentNotifierUri, value.toLong())
    }

    private fun updateContacts(uri: Uri2, values: ContentValues2, selection: String?, selectionArgs: Array<String?>?): Int {
        val provider = contactProvider
        return provider?.update(uri, values, selection, selectionArgs) ?: 0
    }

    private fun notifyAllUris() {
        val folderUri = folderNotifierUri
        notifyUriWithId(folderUri, encodeId(268435456L, 0))
        notifyUriWithId(folderNotifierUri, encodeId(268435456L, 10))
        notifyUriWithId(folderNotifierUri, encodeId(268435456L, 9))
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 0))
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 10))
        notifyUriWithId(messageListNotifierUri, encodeId(268435456L, 9))
    }

    /**
     * This translates caller keys into Message columns. Unknown keys are dropped, and values must
     * be non-null. Both "mailboxKey" and "rawFolders" write mailboxKey, so whichever comes later
     * in the key set wins.
     */
    private fun mapColumnNames(values: ContentValues2?): ContentValues2 {
        val updatedValues = ContentValues2()
        for (key in values!!.keySet()) {
            val value = values.get(key)
            when (key) {
                "starred" -> putValueStatic(updatedValues, "flagFavorite", value)
                "read" -> putValueStatic(updatedValues, "flagRead", value)
                "seen" -> putValueStatic(updatedValues, "flagSeen", value)
                "mailboxKey" -> putValueStatic(updatedValues, "mailboxKey", value)
                "rawFolders" -> {
                    // A rawFolders value that cannot be read as a Long skips only this key.
                    val folderId = values.getAsLong(key) ?: continue
                    val normalizedId = folderId.toLong()
                    putValueStatic(updatedValues, "mailboxKey", normalizedId)
                }
                "flagCache" -> putValueStatic(updatedValues, "flagCache", values.getAsInteger(key))
                "localMailboxKey" -> {
                    // An explicit null is kept as putNull so the update clears the column instead
                    // of ignoring it.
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

    private fun notifyMessageById(uri: Uri2?) {
        val messageId = uri?.getLastPathSegment()
        // The URI must be non-null and end in a numeric id. Otherwise this throws.
        val message = EmailContent.EmailMessage.restoreMessageWithId(messageId!!.toLong())
        if (message != null) {
            notifyMailboxChange(message.getMailboxKey(), message.getAccountKey())
        }
    }

    /**
     * This always builds and saves a new system mailbox. Types 3 and 5 get mailbox flags 2 and 1
     * before saving.
     */
    private fun getOrCreateMailbox(accountId: Long, mailboxType: Int): Mailbox {
        val mailbox = Mailbox.newSystemMailbox(accountId, mailboxType)
        when (mailboxType) {
            3 -> mailbox.setMailboxFlags(2L)
            5 -> mailbox.setMailboxFlags(1L)
        }
        mailbox.save()
        return mailbox
    }

    private fun notifyMailboxChange(mailboxId: Long?, accountId: Long?) {
        val mailboxKey = mailboxId!!
        // The message list is notified before the lookup, so listeners hear about it even when the
        // mailbox row is gone.
        notifyUriWithId(messageListNotifierUri, mailboxKey)

        val mailbox = Mailbox.restoreMailboxWithId(mailboxKey)
        if (mailbox == null) {
            Logger2.debug(logTag, "No mailbox for notification: $mailboxId")
            return
        }
        if (mailbox.type == 0) {
            notifyUriWithSuffix(messageListNotifierUri, combinedIdString(0))
        }
        if (mailbox.type == 0 || mailbox.type == 1) {
            // accountId must be non-null for mailbox types 0 and 1.
            val accountParam = encodeId(accountId!!, 0)
            notifyUriWithId(messageListNotifierUri, accountParam)
        }
    }

    // Notifies at most once per window for each mailbox; the message code is derived from the mailbox id
    private fun delayNotifyConversation(mailboxId: Long) {
        // For example, mailbox 7 gives (7 shl 2) + 1 = 29. The id is narrowed to Int first.
        val what = (mailboxId.toInt() shl 2) + 1
        AppCoroutines.scope().launch(i0_2.d()) {
            // The lock makes checking and opening the window one step, so concurrent calls for the
            // same mailbox notify once.
            mutex.withLock {
                AppCoroutines.checkThread()
                if (shouldNotify(what)) {
                    notifyUriWithSuffix(conversationNotifierUri, mailboxId.toString())
                    scheduleNotifyWindow(what, 2000L)
                }
            }
        }
    }

    private fun notifyConversationChange(
            mailboxId: Long,
            oldMailboxId: Long,
            accountId: Long,
            notifyConversation: Boolean,
            values: ContentValues2
    ) {
        applyFlagUpdate(mailboxId, accountId, values, notifyConversation)
        // The old folder is refreshed only when the message changed mailbox and the old id is
        // known (-1 means none).
        if (oldMailboxId != mailboxId && oldMailboxId != -1L) {
            notifyUriWithId(folderNotifierUri, oldMailboxId)
            if (notifyConversation) {
                notifyUriWithId(messageListNotifierUri, oldMailboxId)
            }
        }
    }

    /**
     * The key stays in entries for delayMillis and is then removed unconditionally.
     */
    private fun delaySync(key: AuthorityKey, delayMillis: Long) {
        AppCoroutines.scope().launch {
            delay(delayMillis)
            entries.remove(key)
        }
    }

    private fun notifyMessageUris(mailboxId: Long, accountId: Long, notifyConversation: Boolean) {
        notifyUriWithId(folderNotifierUri, mailboxId)
        // With accountId -1 the account-folder notice is skipped, but -1 is still passed to
        // encodeId below.
        if (accountId != -1L) {
            notifyUriWithId(accountFoldersNotifierUri, accountId)
        }
        val folderUpdateParam = encodeId(accountId, 10)
        notifyUriWithId(folderNotifierUri, folderUpdateParam)
        notifyUriWithId(folderNotifierUri, encodeId(268435456L, 0))
        notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        val allFoldersParam = encodeId(268435456L, 10)
        notifyUriWithId(folderNotifierUri, allFoldersParam)
        notifyUriWithSuffix(folderStatusNotifierUri, null)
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
     * Attachments and large bodies are removed before the batch. A missing email address is only
     * logged: data is still deleted, but the service is not told.
     */
    private fun deleteAccountData(account: Account2?, all: Boolean) {
        if (account == null) {
            return
        }
        if (StringUtils.isEmpty(account.emailAddress)) {
            Logger2.error(logTag, "Could not find email address for account " + account.id)
        }
        val accountId = account.id
        AttachmentUtilities.deleteAttachmentsForAccount(accountId)
        deleteLargeBodies(true, account.id.toString())
        val operations = ArrayList<BatchOperation>()
        val args = arrayOf(account.id.toString())
        val mailboxUri = Mailbox.getContentUri()
        val builder = BatchOperation.newDelete(mailboxUri)
        builder.withSelection("accountKey=?", args)
        operations.add(builder.build())
        // With all, the account row is deleted. Otherwise the row is kept with syncKey cleared.
        if (all) {
            val accountUri = Account2.getContentUri()
            val builder2 = BatchOperation.newDelete(DbQuery.withAppendedId(accountUri, account.id))
            operations.add(builder2.build())
        } else {
            val values = ContentValues2()
            values.putNull("syncKey")
            // Flag 32 is added only for a non-null, non-zero policyKey.
            if (account.policyKey != null && account.policyKey!!.toInt() != 0) {
                values.put("flags", account.flags or 32)
            }
            val acctUri = Account2.getContentUri()
            val builder3 = BatchOperation.newUpdate(acctUri)
            builder3.withSelection("_id =?", args)
            builder3.withValues(values)
            operations.add(builder3.build())
        }
        // A failed batch is logged and not rethrown, so the service notification below still runs.
        try {
            applyBatch(operations)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error(logTag, "deleteAccountData $e")
        }
        if (!StringUtils.isEmpty(account.emailAddress)) {
            val proxy = EmailServices.getServiceForAccount(account.id)
            proxy?.onAccountDeleted(account.emailAddress)
        }
    }

    private fun notifyFolderChange(folderId: Long, accountId: Long) {
        val folderConversationListId = encodeId(accountId, 10)
        val folderMessageListId = encodeId(accountId, 9)
        val allFoldersConversationListId = encodeId(268435456L, 10)
        val allFoldersMessageListId = encodeId(268435456L, 9)
        val messageListUri = messageListNotifierUri
        notifyUriWithId(messageListUri, folderId)
        notifyUriWithId(messageListUri, folderConversationListId)
        notifyUriWithId(messageListUri, folderMessageListId)
        notifyUriWithId(messageListUri, encodeId(268435456L, 0))
        notifyUriWithId(messageListUri, allFoldersConversationListId)
        notifyUriWithId(messageListUri, allFoldersMessageListId)
    }

    /**
     * Path segment 1 is the row id. The parent account and attachment count are read before the
     * delete because the row no longer exists afterwards. The result is the id and the number of
     * rows deleted.
     */
    private fun executeQuery(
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
            // This throws when no account is found for the filter rule.
            parentAccountId = FilterRule.getAccountId(queryId)!!
        } else {
            if (type == 8193) {
                if (queryId != null) {
                    // Large bodies are removed before the message row so the id can still be used.
                    deleteLargeBodies(false, queryId)
                }
                val message = if (queryId == null) null else EmailContent.EmailMessage.restoreMessageWithId(queryId.toLong())
                if (message != null) {
                    attachmentCount = message.getAttachmentCount()
                }
            }
            parentAccountId = -1L
        }
        val rc = getMessageDatabase().delete(table, whereWithId(queryId, selection), selectionArgs)
        when (type) {
            1 -> {
                notifyUriWithSuffix(accountNotifierUri, queryId)
                WpsQueryHandler.notifyChange(allAccountsNotifierUri)
            }
            4097 -> {
                val mailboxId = queryId!!.toLong()
                notifyMessageUris(mailboxId, parentAccountId!!, false)
            }
            // Attachments are notified only when a row was actually deleted and it had
            // attachments.
            8193 -> if (rc > 0 && attachmentCount != 0) {
                notifyAttachmentChange(attachmentCount)
            }
            12289 -> notifyUriWithSuffix(recordNotifierUri, queryId)
            90113 -> notifyUriWithId(filterRuleNotifierUri, parentAccountId!!)
        }
        return Pair(queryId, rc)
    }

    private fun notifyMailboxMessage(mailboxId: Long, accountId: Long, updateQueries: Boolean) {
        notifyUriWithId(accountFoldersNotifierUri, accountId)
        notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        val folderConversationList = encodeId(accountId, 10)
        val folderMessageList = encodeId(accountId, 9)
        val allConversations = encodeId(268435456L, 10)
        val allMessages = encodeId(268435456L, 9)
        if (updateQueries) {
            val messageListUri = messageListNotifierUri
            notifyUriWithId(messageListUri, mailboxId)
            notifyUriWithId(messageListUri, folderConversationList)
            notifyUriWithId(messageListUri, folderMessageList)
            notifyUriWithId(messageListUri, encodeId(268435456L, 0))
            notifyUriWithId(messageListUri, allConversations)
            notifyUriWithId(messageListUri, allMessages)
        }
    }

    private fun executeSql(
            table: String?,
            selection: String?,
            selectionArgs: Array<Any?>?,
            type: Int,
            uri: Uri2
    ): Int {
        val count = getMessageDatabase().delete(table, selection, selectionArgs)
        // Mailbox URIs are notified only when both query parameters are present and numeric. A
        // parse failure is swallowed and the count is still returned.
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
            // A missing notifyAccountID notifies the base filter-rule URI.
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
        if (mailboxType == 3) {
            val combinedId = encodeId(268435456L, 3)
            notifyUriWithId(messageListNotifierUri, combinedId)
            notifyUriWithId(folderNotifierUri, combinedId)
            notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        }
        if (mailboxType == 0) {
            notifyUriWithId(folderNotifierUri, encodeId(268435456L, 0))
            notifyUriWithId(accountFoldersNotifierUri, 268435456L)
        }
        if (mailboxType == 0 || mailboxType == 1) {
            // accountId must be non-null for mailbox types 0 and 1.
            val accountKey = accountId!!
            notifyUriWithId(folderNotifierUri, encodeId(accountKey, 10))
            notifyUriWithId(folderNotifierUri, encodeId(268435456L, 10))
            notifyUriWithId(messageListNotifierUri, encodeId(accountKey, 0))
        }
    }
}
