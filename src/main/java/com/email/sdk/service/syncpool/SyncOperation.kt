/*
 * Runs a mail sync for one account. execute stamps the mailbox's sync time, reloads the account by
 * id and then by email address, and fans out to per-mailbox syncs. Those are either every mailbox
 * holding messages (upload request), the mailboxes named in the extras, or all mailboxes of the
 * account. Each mailbox goes through syncMailboxQueued, which holds an OperationKey with the
 * executor, then syncMailboxWithRetry, which sets and clears uiSyncStatus around executeSync.
 * executeSync runs the IMAP or POP3 sync, or sendPendingMail for type 4 mailboxes, and turns a
 * MessagingException into a SyncResult2 and status reports, with failedCodes shared by all calls
 * on one instance.
 */
package com.email.sdk.service.syncpool

import com.email.sdk.core.MailActionHandler
import com.email.sdk.customUtil.jdk.HashUtil
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.AuthenticationFailedException
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.mail.statistics.EventId
import com.email.sdk.mail.statistics.event.MailStatusEvent
import com.email.sdk.mail.store.RemoteStore
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.Utilities
import com.email.sdk.service.CalendarService
import com.email.sdk.service.EmailServiceStub
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.service.SyncStatusNotifier
import com.email.sdk.sync.ImapSyncUtils
import com.email.sdk.sync.Pop3SyncUtils
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.MailSendFailHandler
import com.email.sdk.utils.Utility
import com.email.sdk.utils.currentTimeMillis
import com.squareup.sqldelight.db.SqlCursor
import stats.StatsReporter

/**
 * accountId builds every OperationKey, including the per-mailbox keys in syncMailboxQueued, while
 * the mailboxId field is read only by execute and getOperationKey; the other methods use their own
 * mailboxId parameters.
 */
class SyncOperation(
    private val accountId: Long,
    private val mailboxId: Long,
    private val syncExtras: Bundle2,
) : EmailOperation {
    private val hasMailbox = mailboxId != -1L

    /**
     * Always returns 0: exceptions inside performSync's try block are printed and swallowed there,
     * so the return value says nothing about whether the sync succeeded.
     */
    override suspend fun execute(): Int {
        if (!Utility.skipSyncTimeUpdate()) {
            updateSyncTime(mailboxId)
        }
        performAccountSync(accountId, syncExtras)
        return 0
    }

    override fun getOperationKey(): OperationKey {
        return createKey(accountId, mailboxId)
    }

    companion object {
        private const val TAG = "EmailSyncOperation"
    }

    private fun createKey(accountId: Long, mailboxId: Long): OperationKey {
        return OperationKey(accountId, mailboxId)
    }

    /**
     * Nothing happens when no account row has this id.
     */
    private suspend fun performAccountSync(accountId: Long, syncExtras: Bundle2) {
        val account = Account2.restoreAccountWithId(accountId) ?: return
        performSync(account, syncExtras)
    }

    /**
     * type is 0 on success, 2 for exception type 5, 1 for exception type 33 and 5 for any other
     * MessagingException; count holds the synced message count on success but the exception type
     * on failure.
     */
    class SyncResult2 {
        var type: Int = 0

        var count: Int = 0
    }

    /**
     * IMAP mailboxes are syncable unless type is 3, 4 or 8 or flags equal exactly 3 or 0; POP3
     * mailboxes only when type is 0; any other protocol never. Example: an IMAP mailbox with type
     * 0 and flags 1 is syncable, the same mailbox with flags 0 is not.
     */
    private fun isSyncable(
        mailbox: Mailbox,
        protocol: String,
    ): Boolean = when {
        protocol == "imap" -> {
            !(mailbox.type == 3 ||
                mailbox.type == 4 ||
                mailbox.type == 8 ||
                mailbox.flags == 3 ||
                mailbox.flags == 0)
        }
        protocol == "pop3" -> {
            mailbox.type == 0
        }
        else -> {
            false
        }
    }

    /**
     * Only MessagingException is mapped into the returned result; any other exception propagates
     * after the finally block has notified CalendarService.
     */
    private suspend fun executeSync(
        mailboxId: Long,
        syncExtras: Bundle2,
        expedited: Boolean,
        retryCount: Int,
        pushOnly: Boolean,
        manual: Boolean,
        hasCallback: Boolean,
        mailbox: Mailbox,
        account: Account2,
        protocol: String,
    ): SyncResult2 {
        val result = SyncResult2()
        val provider = EmailProvider.getInstance()
        val preferences = AccountPreferences.getInstance(account.emailAddress!!)
        val isImap = protocol == "imap"
        try {
            val syncResult =
                if (mailbox.type != 4) {
                    // retryCount carries the delta message count from performSync, so the lookback
                    // purge and action 208 run only when it is 0.
                    if (retryCount == 0) {
                        // Remove local messages older than the account's sync lookback
                        val lookbackTime = Utility.getSyncLookbackTime(account.syncLookback)
                        val notifyUri = EmailContent.EmailMessage.CONTENT_URI.buildUpon()
                            .appendQueryParameter("notifyMailboxID", mailboxId.toString())
                            .appendQueryParameter("notifyAccountID", account.id.toString())
                            .build()
                        provider.delete(
                            notifyUri,
                            "accountKey=? and mailboxKey=? and timeStamp<?",
                            arrayOf(account.id.toString(), mailboxId.toString(), lookbackTime.toString())
                        )
                        MailActionHandler.dispatchAction(true, 208, account.id)
                    }
                    val count =
                        if (isImap) {
                            // IMAP only learns whether retryCount is non-zero, while POP3 receives
                            // the count itself.
                            ImapSyncUtils.syncMailbox(account, mailbox, retryCount != 0, expedited, pushOnly)
                        } else {
                            Pop3SyncUtils.syncMailbox(account, mailbox, retryCount)
                        }
                    // A successful sync clears the preference flags left by an earlier failure:
                    // both flags when isSyncing, only setFlag(false) when just hasSyncException is
                    // set.
                    if (preferences.isSyncing) {
                        resetSyncState(preferences)
                    } else if (preferences.hasSyncException) {
                        preferences.setFlag(false)
                    }
                    MailActionHandler.dispatchAction(true, 259, account.id)
                    preferences.setAuthNotified(false)
                    count
                } else {
                    // For type 4 mailboxes nothing is fetched; pending mail is sent and the
                    // reported count is 0.
                    sendPendingMail(account.id, manual)
                    0
                }
            result.count = syncResult
            result.type = 0
        } catch (messagingException: MessagingException) {
            // From here count holds the exception type, not a message count, and notifySyncStatus
            // later receives it in that form.
            result.count = messagingException.exceptionType
            when (result.count) {
                // Exception type 5 maps to result type 2, which also ends the retry loop in
                // syncMailboxWithRetry. While syncing, it dispatches action 257 with the
                // exception; otherwise it only sets a preference flag.
                5 -> {
                    result.type = 2
                    if (preferences.isSyncing) {
                        Logger2.debug(TAG, "SyncOperation executeSync")
                        val extras = Bundle2()
                        extras.putSerializable("exception", messagingException)
                        MailActionHandler.dispatchAction(false, 257, account.id, extras)
                        preferences.setAuthNotified(false)
                    } else if (preferences.hasSyncException) {
                        preferences.setFlagValue(true)
                    } else {
                        preferences.setFlag(true)
                    }
                    // Report each distinct failure only once per operation
                    val failureCode = HashUtil.hash(account.emailAddress, messagingException.message)
                    if (!failedCodes.contains(failureCode)) {
                        StatsReporter.reportException(
                            "WPSMAIL_EXCEPTION_05",
                            messagingException.exceptionType,
                            messagingException.message,
                            "",
                            account.emailAddress,
                            "other sync",
                            null
                        )
                        failedCodes.add(failureCode)
                    }
                }
                // Type 33 clears the preference flags the same way a success does, but keeps
                // result type 1, which the retry loop may repeat when __needRetry__ is set.
                33 -> {
                    result.type = 1
                    if (preferences.isSyncing) {
                        resetSyncState(preferences)
                    } else if (preferences.hasSyncException) {
                        preferences.setFlag(false)
                    }
                }
                else -> {
                    result.type = 5
                }
            }
            // The reported trigger is "manually" when __needRetry__ is set; otherwise it is autofd
            // or autobg depending on whether the app is in the foreground.
            val networkType = if (Utilities.isForeground()) "autofd" else "autobg"
            var errorType = messagingException.message
            if (StringUtils.isEmpty(errorType)) {
                errorType = messagingException.cause?.message
            }
            // The failure event is skipped once the preferences mark a failure as already
            // reported.
            if (!preferences.isFailureReported) {
                StatsReporter.reportEvent(
                    MailStatusEvent(
                        EventId.getMailStatusEventId(),
                        "fail",
                        "sync",
                        errorType,
                        account.domain,
                        account.protocol,
                        if (syncExtras.getBoolean("__needRetry__", false)) "manually" else networkType,
                        result.count.toString(),
                        account.id.toString()
                    )
                )
            }
        } finally {
            // Runs on success, on a handled MessagingException and on any other exception.
            CalendarService.onSyncFinished(account, mailboxId)
        }
        return result
    }

    /**
     * The account is looked up again by email address, so the restored row, not the argument,
     * supplies the id used below. Any Exception is printed and swallowed, and the account cursor
     * is closed in every case.
     */
    private suspend fun performSync(
        account: Account2?,
        syncExtras: Bundle2,
    ) {
        val provider: EmailProvider = EmailProvider.getInstance()
        var c: SqlCursor? = null
        try {
            c = provider
                .query(
                    Account2.getContentUri(),
                    Account2.getContentProjection(),
                    "emailAddress=?",
                    arrayOf(account?.emailAddress),
                    null
                )
            if (c != null && c.next()) {
                val restoreAccount = Account2()
                restoreAccount.restore(c)
                // An upload sync request syncs each distinct mailbox that holds messages of the
                // account, unexpedited and with loadMore 0, and returns without the normal mailbox
                // selection.
                if (syncExtras.getBoolean(EmailServiceStub.getUploadSyncKey(), false)) {
                    Logger2.info(TAG, "Upload sync request")
                    val cursor = provider.query(
                        EmailContent.EmailMessage.CONTENT_URI,
                        arrayOf("mailboxKey"),
                        "accountKey=?", arrayOf(restoreAccount.id.toString()),
                        null
                    )
                    val mailboxIds = ArrayList<Long>()
                    try {
                        // An empty result skips the loop; the cursor is closed in the finally
                        // block either way.
                        if (cursor != null && CursorUtils.toAccountCursor(cursor).count != 0) {
                            while (cursor.next()) {
                                val mailboxId = cursor.getLong(0)
                                if (!mailboxIds.contains(mailboxId)) {
                                    mailboxIds.add(mailboxId!!)
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close()
                        }
                    }
                    for (mailboxId in mailboxIds) {
                        syncMailboxQueued(syncExtras, mailboxId, false, 0)
                    }
                    return
                }
                // Manual syncs get no service proxy, so startBoxSync is called only for non-manual
                // syncs and before any mailbox is synced.
                val service = if (syncExtras.isManual()) null else MailServiceProxy.getServiceProxy(restoreAccount.id)
                service?.startBoxSync(restoreAccount.id)

                val mailboxIdArray = Mailbox.getMailboxIds(syncExtras)

                // Without requested mailboxes, fall back to all mailboxes of the account
                val finalIds: LongArray? =
                    if (mailboxIdArray == null || mailboxIdArray.isEmpty()) {
                        var mailboxCursor: SqlCursor? = null
                        try {
                            mailboxCursor = Mailbox.queryMailboxIds(restoreAccount.id)
                            if (mailboxCursor != null) {
                                // The array is sized from the cursor count; a row whose id is null
                                // is stored as -1 and skipped by the loop below.
                                val longArray = LongArray(CursorUtils.toAccountCursor(mailboxCursor).count)
                                var i = 0
                                while (CursorUtils.moveNext(mailboxCursor)) {
                                    longArray[i] = mailboxCursor.getLong(0) ?: -1L
                                    i++
                                }
                                longArray
                            } else {
                                null
                            }
                        } finally {
                            mailboxCursor?.close()
                        }
                    } else {
                        mailboxIdArray
                    }

                finalIds?.let {
                    val expedited = syncExtras.getBoolean("expedited", false)
                    val pushOnly = syncExtras.getBoolean("__push_only__", false)
                    // __deltaMessageCount__ reaches syncMailboxWithRetry as its retryCount, so a
                    // non-zero value skips the lookback purge in executeSync.
                    val loadMore = syncExtras.getInt("__deltaMessageCount__", 0)
                    Logger2.debug(TAG, "performSync loadMore: ${loadMore != 0}")
                    for (mailboxId in it) {
                        if (mailboxId == -1L) {
                            continue
                        }
                        // Push-only requests are never expedited: expedited true together with
                        // __push_only__ true passes false.
                        syncMailboxQueued(syncExtras, mailboxId, expedited && !pushOnly, loadMore)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (c != null) {
                c.close()
            }
        }
    }

    /**
     * Resets the mailbox's uiSyncStatus to 0 and stamps syncTime with the current time before any
     * account work starts.
     */
    private fun updateSyncTime(mailboxId: Long) {
        val values = ContentValues2()
        values.putInt("uiSyncStatus", 0)
        values.putLong("syncTime", currentTimeMillis())
        EmailProvider.getInstance().update(
            Uri2.withAppendedId(
                Mailbox.getContentUri(),
                mailboxId
            ), values, null, null
        )
    }

    private fun resetSyncState(preferences: AccountPreferences) {
        preferences.setFlagValue(false)
        preferences.setFlag(false)
    }

    /**
     * Returns early without touching uiSyncStatus when the mailbox or its account is gone, or when
     * a never-interval account has already synced this mailbox. Otherwise uiSyncStatus is set
     * before executeSync and reset to 0 with a new syncTime in the finally block.
     */
    private suspend fun syncMailboxWithRetry(
        mailboxId: Long,
        syncExtras: Bundle2,
        expedited: Boolean,
        retryCount: Int,
        pushOnly: Boolean,
        manual: Boolean,
    ) {
        val provider = EmailProvider.getInstance()
        try {
            // A failing status notification is logged and does not stop the sync.
            SyncStatusNotifier.notifySyncStatus(provider, syncExtras, mailboxId, 1, 0, 0)
        } catch (e: Throwable) {
            Logger2.error("syncThrowable", e.stackTraceToString())
        }
        val hasCallback = syncExtras.containsKey("callback_method")
        val mailbox = Mailbox.restoreMailboxWithId(mailboxId) ?: return
        val account = Account2.restoreAccountWithId(mailbox.getAccountKey()) ?: return
        val protocol = account.protocol
        val mValues = ContentValues2()
        val mailboxUri = Uri2.withAppendedId(Mailbox.getContentUri(), mailboxId)

        // Mailboxes that cannot be synced lose their local messages and are marked as done
        if (mailbox.type != 4 && !isSyncable(mailbox, protocol)) {
            provider.delete(
                EmailContent.EmailMessage.CONTENT_URI,
                "mailboxKey=?",
                arrayOf(mailbox.id.toString())
            )
            SyncStatusNotifier.notifySyncStatus(provider, syncExtras, mailboxId, 0, 0, 0)
            mValues.putInt("uiSyncStatus", 0)
            mValues.putLong("syncTime", currentTimeMillis())
            provider.update(mailboxUri, mValues, null, null)
            return
        }
        // With syncInterval -1, only expedited syncs or a mailbox that has never synced
        // (lastSyncTime 0) proceed.
        if (!expedited && (account.syncInterval == -1 && mailbox.getLastSyncTime() != 0L)) {
            Logger2.info(TAG, "mailboxes sync called in system sync ,but account is check interval never")
            return
        }
        // Status while syncing is 1 for a first requested retry, 2 once retryCount is non-zero,
        // and 4 for ordinary syncs; for example, __needRetry__ true with loadMore 20 gives 2.
        val syncStatus = if (syncExtras.getBoolean("__needRetry__", false)) {
            if (retryCount != 0) 2 else 1
        } else {
            4
        }
        Logger2.debug(TAG, "update folder $mailboxId syncStatus into $syncStatus")
        mValues.putInt("uiSyncStatus", syncStatus)
        provider.update(mailboxUri, mValues, null, null)
        try {
            val needRetry = syncExtras.getBoolean("__needRetry__", false)
            Logger2.debug(TAG, "------pop/imap sync for mailbox $mailboxId, account ${account.id} start------")

            var result: SyncResult2? = null
            // The loop stops after success (type 0), result type 2 or whenever __needRetry__ is
            // false; with maxRetries at 1, executeSync is called once.
            for (i in 0 until maxRetries) {
                result =
                    executeSync(
                        mailboxId,
                        syncExtras,
                        expedited,
                        retryCount,
                        pushOnly,
                        manual,
                        hasCallback,
                        mailbox,
                        account,
                        protocol
                    )
                if (result.type == 0 || result.type == 2 || !needRetry) {
                    break
                }
                Logger2.debug(TAG, "mailbox: $mailboxId, sync retry... ${i + 1} ")
            }

            Logger2.debug(TAG, "------pop/imap sync for mailbox $mailboxId, account ${account.id} complete------ ")
            // result is non-null here because the loop body runs at least once while maxRetries is
            // positive.
            SyncStatusNotifier.notifySyncStatus(provider, syncExtras, mailboxId, result!!.count, 0, result.type)
        } finally {
            // This reset also runs when executeSync throws something other than
            // MessagingException, so the mailbox does not stay marked as syncing.
            Logger2.debug(TAG, "update folder[$mailboxId] syncStatus into 0")
            mValues.putInt("uiSyncStatus", 0)
            mValues.putLong("syncTime", currentTimeMillis())
            provider.update(mailboxUri, mValues, null, null)
        }
    }

    /**
     * Does nothing when the executor reports the key busy, so a second request for the same
     * mailbox is dropped rather than queued.
     */
    private suspend fun syncMailboxQueued(
        syncExtras: Bundle2,
        mailboxId: Long,
        expedited: Boolean,
        loadMore: Int,
    ) {
        // Only one sync at a time per account and mailbox
        val key = OperationKey(accountId, mailboxId)
        if (!EmailOperationExecutor.instance.isBusy(key, true)) {
            val manual = syncExtras.isManual()
            try {
                syncMailboxWithRetry(mailboxId, syncExtras, expedited, loadMore, false, manual)
            } finally {
                // Released even when the sync throws, so a failed sync does not leave the key
                // held.
                EmailOperationExecutor.instance.release(key)
            }
        }
    }

    /**
     * Upper bound on executeSync calls per mailbox sync.
     */
    private val maxRetries: Int = 1
    /**
     * Holds hashes of failures already sent to StatsReporter; it lives as long as this instance
     * and is never cleared.
     */
    private var failedCodes = ArrayList<Int>()

    /**
     * Sends each eligible message of the account's type 4 mailbox through RemoteStore and moves it
     * to the type 5 mailbox, or deletes it when there is none. A send failure is handed to
     * MailSendFailHandler per message.
     */
    suspend fun sendPendingMail(
        accountId: Long,
        manual: Boolean,
    ) {
        val account = Account2.restoreAccountWithId(accountId) ?: return
        val outboxId = Mailbox.findMailboxOfType(accountId, 4)
        // An outbox id of -1 ends here; otherwise messages are selected from that mailbox when
        // syncServerId is null or below 3 as an integer.
        if (outboxId != null && (outboxId == (-1).toLong())) {
            return
        }
        val provider: EmailProvider = EmailProvider.getInstance()
        val c = provider
            .query(
                EmailContent.EmailMessage.CONTENT_URI, EmailContent.EmailMessage.CONTENT_PROJECTION,
                "mailboxKey=? and (syncServerId is null or CAST(syncServerId AS integer)<3)",
                arrayOf(outboxId.toString()),
                null
            )
        try {
            if (c == null) {
                return
            } else {
                val transport = RemoteStore.getInstance(account)
                val sentBox = Mailbox.restoreMailboxOfType(accountId, 5)
                val values: ContentValues2 = ContentValues2()
                // mailboxKey is set once and shared by every update in the loop; flags is removed
                // for each message and rewritten before its update.
                values.putLong("mailboxKey", sentBox?.id)
                while (CursorUtils.moveNext(c)) {
                    val message = EmailContent.EmailMessage()
                    message.restore(c)
                    values.remove("flags")
                    if (Utility.shouldSkipSending(message)) {
                        continue
                    }
                    try {
                        transport.sendMessage(message.id)
                    } catch (me: MessagingException) {
                        // A true result from the failure handler stops sending the remaining
                        // messages; false moves on to the next one.
                        if (MailSendFailHandler.handleSendFailure(accountId, message, me)) {
                            return
                        }
                        continue
                    }
                    val msgUriWithNotify = Uri2.withAppendedId(
                        EmailContent.EmailMessage.CONTENT_URI, message.id
                    )
                    // Without a type 5 mailbox, a sent message is deleted instead of moved.
                    if (sentBox == null) {
                        provider.delete(msgUriWithNotify, null, null)
                        continue
                    }
                    AttachmentUtilities.resetAttachments(message.id)
                    // Attachments are reset for every sent message and saved again only when flag
                    // value 2 is set.
                    if ((message.flags and 2) != 0) {
                        AttachmentUtilities.saveAttachments(account.id, message.id)
                    }
                    // Clears flag bits 0, 1, 20 and 21 and keeps the rest; for example, flags
                    // 0x300007 become 0x4.
                    values.putInt("flags", message.flags and ((3 shl 20) or (1 shl 1) or (1 shl 0)).inv())
                    values.putNull("syncServerId")
                    provider.update(msgUriWithNotify, values, null, null)
                    // Only the in-memory message changes here; the database row was moved by the
                    // update above.
                    message.setMailboxKey(sentBox?.id!!)
                }
            }
        } catch (e: MessagingException) {
            // Only authentication failures are absorbed, by dispatching action 257 with the
            // exception and clearing the auth-notified flag; other MessagingExceptions propagate
            // to executeSync's catch.
            if (e is AuthenticationFailedException) {
                Logger2.debug(TAG, "SyncOperation sendMailImpl")
                val extras = Bundle2()
                extras.putSerializable("exception", e)
                MailActionHandler.dispatchAction(false, 257, account.id, extras)
                AccountPreferences.getInstance(account.emailAddress!!).setAuthNotified(false)
            } else {
                throw e
            }
        } finally {
            if (c != null) {
                c.close()
            }
        }
    }
}
