/*
 * Runs an Exchange sync of one mailbox as a pooled operation keyed by account id and mailbox id.
 * execute loads the account and, once the account has left its initial sync key, first pushes
 * pending moves and then local changes, stopping at the first fatal result. It then hands off to
 * syncOneMailbox, which calls syncMailbox. syncMailbox filters out folders that should not sync,
 * marks the mailbox's UI sync status, and either sends the outbox or runs an EasSyncHandler,
 * optionally downloading bodies afterwards. syncOneMailbox then sets or clears account error
 * flags, reports failures to statistics and resets the UI status.
 */
package com.email.sdk.exchange.eas

import com.email.sdk.core.MailActionHandler
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.db.SQLiteException
import com.email.sdk.exchange.EasResponse
import com.email.sdk.exchange.service.EasMailboxSyncHandler
import com.email.sdk.exchange.service.EasOutboxSyncHandler
import com.email.sdk.exchange.service.EasSyncHandler
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.mail.statistics.EventId
import com.email.sdk.mail.statistics.event.MailStatusEvent
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.OperationResult
import com.email.sdk.provider.Utilities
import com.email.sdk.service.SyncStatusNotifier
import com.email.sdk.service.syncpool.EmailOperation
import com.email.sdk.service.syncpool.OperationKey
import com.email.sdk.utils.AccountSyncTypes
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.Utility
import com.email.sdk.utils.getCurrentTimeMillis
import com.email.sdk.utils.hasPermission
import analytics.StatisticsReporter

/**
 * mailboxIds holds a single mailbox id; manual changes the UI sync status, the folder-type filter
 * and the statistics label.
 */
class EasOneSyncOperation constructor(
    accountId: Long,
    val mSyncExtras: Bundle2,
    private val mailboxIds: Long,
    val allowedFolderTypes: Set<String>?,
    private val manual: Boolean
) : EasOperation(accountId), EmailOperation {

    companion object {
        private const val TAG = "EasOneSyncOperation"
    }

    /**
     * Pairs the account with the one mailbox, so each key covers one account and mailbox
     * combination.
     */
    override val opKey: OperationKey get() {
        return OperationKey(accountId, mailboxIds)
    }

    override suspend fun execute(): Int {
        Logger2.info(
            TAG,
            "EasOneSyncOperation performOperation mailboxIds is " + mailboxIds + ", Manual = " + manual
        )
        // Throws if the account row no longer exists; nothing below handles a null account.
        val account = Account2.restoreAccountWithId(accountId)!!
        val mailboxSyncKey = EmailContent.isInitialSyncKey(account.syncKey)

        // Only the presence of the "callback_method" key matters, not its value; the flag decides
        // whether SyncStatusNotifier is updated before and after the mailbox sync.
        val syncFull = mSyncExtras.containsKey("callback_method")

        // Moves and local changes are only sent once the account has left its initial sync key.
        if (!mailboxSyncKey) {
            // Moves go up before other local changes, and a fatal result from either returns that
            // code without syncing the mailbox.
            val moveItems = EasMoveItems(account)
            val moveResult = moveItems.upsyncMoves()
            if (isFatal(moveResult)) {
                Logger2.info(
                    TAG,
                    "Fatal result " + moveResult + " on MoveItems"
                )
                return moveResult
            }
            val sync = EasSync(account)
            val upSyncResult = sync.upsync()
            if (isFatal(upSyncResult)) {
                Logger2.info(
                    TAG, "Fatal result " + upSyncResult + " on upsync"
                )
                return upSyncResult
            }
        }
        return syncOneMailbox(mailboxIds, account, syncFull)
    }

    /**
     * Passed as the last argument of the closing SyncStatusNotifier update in syncMailbox.
     */
    fun getSyncFlags(): Int {
        return 0

    }

    /**
     * Returns true for a contacts folder without contacts permission or a calendar folder without
     * calendar permission; every other mailbox type returns false.
     */
    private fun shouldIgnoreSync(mailbox: Mailbox): Boolean {
        // contacts folder
        if (mailbox.type == Mailbox.TYPE_CONTACTS) {
            prepareMailbox(mailbox)
            val calFilter = hasPermission(AccountSyncTypes.contactsPermission)
            if (!calFilter) {
                Logger2.info(TAG, "ignore contact sync.")
                return true
            }
        }
        // calendar folder
        if (mailbox.type == Mailbox.TYPE_CALENDAR) {
            prepareMailbox(mailbox)
            val calFilter = hasPermission(AccountSyncTypes.calendarPermission)
            if (!calFilter) {
                Logger2.info(TAG, "ignore calendar sync.")
                return true
            }
        }
        return false
    }

    private fun prepareMailbox(mailbox: Mailbox) {
    }

    /**
     * Not called by execute, which drives its own sync steps; it only logs an error and returns
     * null.
     */
    override fun getCommandName(): String? {
        Logger2.error(TAG,
            "unexpected call to EasFullSyncOperation.getCommand")
        return null
    }

    override suspend fun getRequestEntity(): Any? {
        Logger2.error(TAG,
            "unexpected call to EasFullSyncOperation.getRequestEntity")
        return null
    }


    override suspend fun handleResponse(response: EasResponse?): Int {
        Logger2.error(TAG,
            "unexpected call to EasFullSyncOperation.handleResponse")
        return 0
    }

    /**
     * Handle a fatal result of the sync operation
     *
     * @param account the account
     * @param result the result of the sync (with error code)
     */
    private fun handleSyncError(account: Account2, result: OperationResult) {
        // The three codes each notify MailActionHandler with their own action. The -7 and -100
        // branches also set an account flag bit, which the success path of syncOneMailbox clears
        // again. Any other code changes nothing.
        when (result.code) {
            -7 -> {
                Logger2.info(TAG, "AuthenticationFailedException is $result")
                MailActionHandler.handleAction(
                    false,
                    257,
                    account.id
                )
                // Persisted through update with the full account values, while the -100 branch
                // uses updateFlagToDB.
                account.flags = account.flags or 0x10000
                account.update(getAccountValues(account))
            }
            -8 -> {
                MailActionHandler.handleAction(
                    false,
                    258, account.id
                )
                Logger2.info(TAG, "certificate_validation_error : $result")
            }
            -100 -> {
                account.flags = account.flags or 0x20000
                account.updateFlagToDB()
                MailActionHandler.handleAction(
                    false,
                    49,
                    accountId
                )
                Logger2.info(TAG, "device_lock error: $result")
            }
        }
    }

    private suspend fun syncInBox(
        account: Account2,
        mailbox: Mailbox,
        handler: EasSyncHandler
    ): OperationResult {
        val syncKey = mailbox.syncKey
        // Here true means the mailbox already has a real sync key, neither empty nor "0".
        val mailboxSyncKey = (!StringUtils.isEmpty(syncKey) && "0" != syncKey)

        var isInBox = false
        // inbox
        if (mailbox.type == Mailbox.TYPE_INBOX) {
            isInBox = true
        }

        var singleMailboxSyncWithOneDay = false
        if (handler is EasMailboxSyncHandler) {
            // A handler already configured for a one-day lookback skips the extra pass below.
            singleMailboxSyncWithOneDay = handler.getLookbackCode() == "1"
        }

        // Applies only to an inbox that has never synced: it runs performSync twice, first with a
        // one-day lookback and then with the saved value.
        if (isInBox && !mailboxSyncKey && !singleMailboxSyncWithOneDay) {
            Logger2.info(
                TAG,
                "EmailSyncAdapterService syncInBox mailbox.mSyncLookback is " + mailbox.syncLookback
            )
            // First sync of the inbox covers one day, then the configured lookback.
            val backupSyncLookback: Int
            // A mailbox lookback of 0 means the account value applies, so that one is overridden.
            // For example, mailbox 0 and account 3 gives account 1 for the first pass and 3 again
            // for the second.
            if (mailbox.syncLookback == 0) {
                backupSyncLookback = account.syncLookback
                account.syncLookback = 1
            } else {
                backupSyncLookback = mailbox.syncLookback
                mailbox.syncLookback = 1
            }
            val oneDayResult = handler.performSync()
            Logger2.info(
                TAG,
                "EmailSyncAdapterService syncInBox sync 1 day :" + oneDayResult.code
            )
            // The same test still selects the right field: in the first branch the mailbox value
            // stayed 0, in the second it was set to 1.
            if (mailbox.syncLookback == 0) {
                account.syncLookback = backupSyncLookback
            } else {
                mailbox.syncLookback = backupSyncLookback
            }
            // Only the second pass's result is returned; the one-day result is logged and dropped.
            return handler.performSync()
        } else {
            Logger2.info(
                TAG,
                "EmailSyncAdapterService syncInBox: mailbox type " + mailbox.type
            )
            return handler.performSync()
        }
    }

    /**
     * Sync one mailbox and report the result.
     *
     * @param mailboxIds the id of the mailbox to sync
     * @param account the account the mailbox belongs to
     * @param syncFull whether sync status callbacks are sent
     */
    private suspend fun syncOneMailbox(
        mailboxIds: Long,
        account: Account2,
        syncFull: Boolean
    ): Int {
        Logger2.debug(TAG, "------syncOneMailBox for mailbox " + mailboxIds + ", account " + accountId + " start------")
        // May return null; syncMailbox turns that into a -13 result.
        val mailbox = Mailbox.restoreMailboxWithId(mailboxIds)
        val syncResult = syncMailbox(account, mailbox, syncFull)
        val result = syncResult.code
        Logger2.debug(TAG, "------exchange sync for mailbox " + mailboxIds + ", account " + accountId + " complete------ ")

        if (isFatal(result)) {
            Logger2.info(TAG, "Fatal result $syncResult on syncMailbox")
            handleSyncError(account, syncResult)
            // The statistics label is "manually" for manual runs, otherwise "autofd" or "autobg"
            // depending on the feature switch.
            val syncType = if (Utilities.isFeatureEnabled) "autofd"
            else "autobg"
            val event = MailStatusEvent(
                EventId.empty,
                "fail",
                "sync", syncResult.toString(), account.getDomain(), account.getProtocol(),
                if (manual) "manually" else syncType
                , syncResult.errorType.toString(), account.id.toString())
            StatisticsReporter.track(event)

        } else {
            MailActionHandler.handleAction(
                true,
                260,
                account.id
            )
            // Clears at most one error bit per successful run, checking 0x10000 before 0x20000,
            // and sends the matching recovery action.
            if (account.flags and 0x10000 == 0x10000) {
                account.flags = account.flags and 0x10000.inv()
                account.update(getAccountValues(account))
                MailActionHandler.handleAction(
                    true,
                    64, accountId
                )
            } else if (account.flags and 0x20000 == 0x20000) {
                account.flags = account.flags and 0x20000.inv()
                account.updateFlagToDB()
                MailActionHandler.handleAction(
                    true,
                    49,
                    accountId
                )
            }
        }

        // Runs after both fatal and successful results, including early returns from syncMailbox,
        // so the status goes back to 0 and syncTime is stamped.
        if (mailbox != null) setUiSyncStatus(mailbox, 0)
        return result
    }

    /**
     * Synchronize from an Exchange account to a local mailbox
     *
     * @param account the account to sync
     * @param mailbox the mailbox to sync
     * @param callbackMethod whether sync status callbacks are sent
     */
    private suspend fun syncMailbox(
        account: Account2,
        mailbox: Mailbox?,
        callbackMethod: Boolean
    ): OperationResult {
        if (mailbox == null) {
            Logger2.debug(TAG, "Could not load folder ")
            return OperationResult(
                -13,
                OperationResult.folderNotFound()
            )
        }
        // Guards against syncing a mailbox under an account it does not belong to.
        if (mailbox.accountKey != account.id) {
            Logger2.error(TAG,
                "Mailbox does not match account: mailbox " + account.id + ", " + mailbox.accountKey)
            return OperationResult(-13,
                OperationResult.accountMismatch())
        }
        val mailboxName = Mailbox.typeToName(mailbox.type)
        val isSystemBox = mailboxName == "com.android.email.provider"

        // The allowed-type filter applies in every case except a manual sync of a system mailbox.
        // A null allowedFolderTypes lets every type through, because the comparison with false
        // then fails.
        if (!manual && isSystemBox || !isSystemBox) {
            if (allowedFolderTypes?.contains(mailboxName) == false) {
                return OperationResult(0)
            }
        }
        //draft文件夹不同步
        if (mailbox.type == Mailbox.TYPE_DRAFTS) {
            Logger2.debug(TAG,
                "Skipping sync of DRAFTS folder")
            return OperationResult(0)
        }

        // Skipped contacts or calendar folders return code 0, so the caller treats them as
        // successful.
        if (shouldIgnoreSync(mailbox))
            return OperationResult(0)
        // 4 is the outbox
        if (mailbox.type != Mailbox.TYPE_OUTBOX && !mailbox.isSyncable) {
            Logger2.debug(TAG,
                "Skipping sync of non syncable folder")
            return OperationResult()
        }

        // Status 1 for manual runs, 4 for background runs; syncOneMailbox sets it back to 0.
        setUiSyncStatus(mailbox, if (manual) 1 else 4)

        var provider = EmailContent.getProvider()

        val result: OperationResult
        try {
            if (mailbox.type == Mailbox.TYPE_OUTBOX) {
                syncOutbox(account, mailbox)
                // Returns from inside the try, so the finally block still runs but the body
                // download step below does not.
                return OperationResult(0)
            }
            if (callbackMethod) {
                SyncStatusNotifier.update(provider, mSyncExtras, mailbox.id, 1, 0, 0)
            }
            val handler = EasSyncHandler.create(account, mailbox, mSyncExtras)

            // A null handler yields a default OperationResult, which is still logged and still
            // reaches the body download step.
            if (handler == null) {
                result = OperationResult()
            } else {
                result = syncInBox(account, mailbox, handler)

                // sent folder: drop messages that never got a server id
                if (mailbox.type == Mailbox.TYPE_SENT) {
                    // Built from the numeric mailbox id, so no arguments are bound; it matches
                    // messages whose syncServerId is null or empty.
                    val selection = ("mailboxKey=" + mailbox.id
                            + " and (syncServerId is null or syncServerId='')")
                    provider.delete(
                        EmailContent.EmailMessage.CONTENT_URI.buildUpon()
                            .appendQueryParameter("notifyMailboxID", mailbox.id.toString())
                            .appendQueryParameter("notifyAccountID", account.id.toString())
                            .build(), selection, null
                    )
                }

                Logger2.info(
                    TAG,
                    "EmailSyncAdapterService syncMailbox :" + result.code
                )
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()
            Logger2.info(
                TAG,
                "EmailSyncAdapterService syncMailbox error :" + e.message
            )
            // A database error becomes code -13 with an ioError reason and skips the body
            // download; the finally block still closes the status callback.
            return OperationResult(-13, OperationResult.ioError(), e.message)
        } finally {
            //Make sure we clean up all status codes
            if (callbackMethod) {
                SyncStatusNotifier.update(provider, mSyncExtras, mailbox.id, 0, 0, getSyncFlags())
            }
        }

        // The preference is keyed by the email address, which must be non-null here; bodies are
        // fetched only when the returned mode is 3 or 4.
        var flag = AccountPreferences.getInstance(account.emailAddress!!)
            .getBodyLoadMode(4)
        if (flag == 3 || flag == 4)
            Utility.downloadMessageBodies(account, mailbox)
        return result
    }

    private suspend fun syncOutbox(account: Account2, mailbox: Mailbox) {
        val exHandler = EasOutboxSyncHandler(account, mailbox)
        exHandler.sendMessages()
    }

    private fun setUiSyncStatus(mailbox: Mailbox, syncState: Int) {
        // The capacity of 2 matches the at most two keys put: the status, plus syncTime when the
        // status is 0.
        val cv = ContentValues2(2)
        cv.put("uiSyncStatus", syncState)
        if (syncState == 0) {
            cv.put("syncTime", getCurrentTimeMillis())
        }
        mailbox.update(cv)
    }
}
