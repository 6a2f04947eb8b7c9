/*
 * Tracks ping and push state for each Exchange account through one shared instance. An
 * AccountSyncState is created by pushModify or syncStart and is dropped when pingEnd or syncEnd
 * says it is no longer needed. pushModify is the one exception to the rule that entry points stop
 * early while EmailOperationExecutor has an operation for the account: it still creates the state
 * first. syncStart stops a running ping so a sync can go ahead. Then syncEnd and pingEnd use the
 * push state to choose between starting another ping, scheduling a delayed one after an error, or
 * discarding the state.
 */
package com.email.sdk.exchange.service

import com.email.sdk.core.CoreConfig
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.exchange.eas.EasPing
import com.email.sdk.provider.Account2
import com.email.sdk.service.EasEmailServiceStub
import com.email.sdk.service.syncpool.EmailOperationExecutor
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.PushRestriction
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.email.sdk.sync.SyncDispatcher

/**
 * Class that keeps track of which Exchange accounts need to be pinged and pings them as necessary
 */
class PingSyncSynchronizer private constructor() {

    /**
     * Keyed by account id. Entries are added only through getAccountState with create = true and
     * removed only by removeAccountState.
     */
    private val accountStates: MutableMap<Long, AccountSyncState> = mutableMapOf()

    /**
     * Returns the stored state. With create = true it makes and stores a new one. With create =
     * false a missing account yields null, which callers treat as nothing to do.
     */
    private fun getAccountState(accountId: Long, create: Boolean): AccountSyncState? {
        var state = accountStates[accountId]
        if (state == null && create) {
            Logger2.info(TAG,
                "PSS adding account state for acct:$accountId")
            state = AccountSyncState(accountId)
            accountStates[accountId] = state
        }
        return state
    }

    private fun removeAccountState(accountId: Long) {
        Logger2.info(TAG, "PSS removing account state for acct:$accountId.")
        accountStates.remove(accountId)
    }

    /**
     * Called when a ping finishes. A result of -1 is treated as an abort and leaves the state as
     * it is. The state is removed only when AccountSyncState.pingEnd returns true.
     */
    fun pingEnd(account: Account2, result: Int) {
        val logger = Logger2
        val accountId = account.id
        logger.info(TAG, "PSS pingEnd for account $accountId,pingResult:$result")

        val state = getAccountState(accountId, false)
        if (state == null) {
            logger.warn(TAG, "PSS pingEnd for account $accountId but no state found")
            return
        }

        val executor = EmailOperationExecutor.instance
        if (executor.hasOperation(accountId)) {
            logger.info(TAG, "PSS pingEnd for account $accountId but has other sync")
            return
        }

        if (result == -1) {
            logger.info(TAG, "PSS pingEnd for account $accountId has been abort")
            return
        }

        val finishedRemoving = state.pingEnd(account, result)
        if (finishedRemoving) {
            removeAccountState(accountId)
        }
    }

    /**
     * The state is created before the executor check, so a later syncEnd still finds it even when
     * this call returns early.
     */
    fun pushModify(account: Account2) {
        val logger = Logger2
        val accountId = account.id
        logger.info(TAG, "PSS pushModify acct:$accountId")

        val state = getAccountState(accountId, true)

        val executor = EmailOperationExecutor.instance
        if (executor.hasOperation(accountId)) {
            logger.info(TAG, "PSS pushModify for account $accountId but has other sync")
            return
        }

        // Non-null because getAccountState was called with create = true.
        state!!.pushModify(account, this)
    }

    /**
     * Only acts on a state that already exists and never creates one.
     */
    fun pushStop(accountId: Long) {
        val logger = Logger2
        logger.info(TAG, "PSS pushStop acct:$accountId")

        val state = getAccountState(accountId, false)
        state?.pushStop()
    }

    fun syncEnd(hadError: Boolean, account: Account2) {
        val accountId = account.id
        val logger = Logger2
        logger.info(TAG, "PSS syncEnd for account acct:${account.id}.")

        val state = getAccountState(accountId, false)
        if (state == null) {
            logger.warn(TAG, "PSS syncEnd for account $accountId but no state found")
            return
        }

        val executor = EmailOperationExecutor.instance
        if (executor.hasOperation(accountId)) {
            logger.info(TAG, "PSS syncEnd for account $accountId but has other sync")
            return
        }

        val finished = state.syncEnd(hadError, account, this)
        if (finished) {
            removeAccountState(accountId)
        }
    }

    /**
     * Creates the state if needed, so that syncEnd can find it later. It stops a running ping only
     * when the executor has no other operation for the account.
     */
    fun syncStart(accountId: Long) {
        val logger = Logger2
        logger.info(TAG, "PSS syncStart for account acct:$accountId.")

        val state = getAccountState(accountId, true)

        val executor = EmailOperationExecutor.instance
        if (!executor.hasOperation(accountId)) {
            state!!.preemptPing()
        }
    }

    /**
     * Ping and push state of a single account.
     */
    private inner class AccountSyncState(private val accountId: Long) {
        private var pingTask: PingTask? = null
        private val pushStateUnknown = 0
        private val pushStateEnabled = 1
        private val pushStateDisabled = 2
        /**
         * Holds one of the three values above. It starts as unknown and is set by pushModify, by
         * pushStop, or by the first syncEnd.
         */
        private var pushState = pushStateUnknown
        private val syncCount = 0

        /**
         * Returns true when the account state is no longer needed.
         */
        fun pingEnd(account: Account2, result: Int): Boolean {
            // The finished task is forgotten first, so that a later pushModify starts a new
            // PingTask instead of restarting this one.
            pingTask = null
            if (syncCount > 0) {
                Logger2.info(TAG, "PSS pingEnd, syncs still in progress acct:$accountId.")
                return false
            }
            val state = pushState
            // Only the disabled value can reach this branch, so the state is no longer needed.
            if (state != pushStateEnabled && state != pushStateUnknown) {
                Logger2.info(TAG, "PSS pingEnd, no longer need ping acct:$accountId.")
                return true
            }
            if (state == pushStateUnknown) {
                Logger2.debug(TAG, "PSS pingEnd, with mPushEnabled UNKNOWN?")
            }
            Logger2.info(TAG, "PSS pingEnd, starting new ping acct:$accountId.")
            // Under push restriction no ping is restarted, but the state is kept.
            if (!PushRestriction.isRestricted()) {
                // The account is reloaded by address to read its current flags. If it cannot be
                // found, the state is kept and no ping is started.
                val storedAccount = Account2.restoreAccountWithAddress(account.emailAddress!!) ?: return false
                // Accounts carrying flag 0x10000 get no new ping
                if ((storedAccount.flags and 0x10000) == 65536) {
                    return false
                }
                // The previous ping result is passed on to the restart.
                EasPing.restartPing(accountId, result)
            }
            return false
        }

        fun pushModify(account: Account2, synchronizer: PingSyncSynchronizer) {
            val logger = Logger2
            logger.info(TAG, "PSS state pushModify acct:${account.id}")
            pushState = pushStateEnabled
            if (syncCount == 0) {
                // Each account keeps at most one PingTask, and an existing one is restarted rather
                // than replaced.
                if (pingTask == null) {
                    logger.info(TAG, "PSS starting ping task acct:${account.id}.")
                    val task = PingTask(account, synchronizer)
                    pingTask = task
                    task.start()
                } else {
                    logger.info(TAG, "PSS restarting ping task acct:${account.id}.")
                    pingTask?.restart()
                }
            } else {
                logger.info(TAG, "PSS syncs still in progress acct:${account.id}.")
            }
            // When periodic sync is enabled, this also registers a periodic sync for the account
            // with a period of 3600. The sync is marked push-only by the __push_only__ extra.
            if (CoreConfig.isPeriodicSyncEnabled()) {
                val extras = Bundle2(1)
                extras.putBoolean("__push_only__", true)
                SyncDispatcher.addPeriodicSync(account, "com.android.email.provider", extras, 3600L)
            }
        }

        fun pushStop() {
            Logger2.info(TAG, "PSS pushStop acct:$accountId")
            // The state stays in the map. The next pingEnd or syncEnd sees the disabled value and
            // returns true so it is removed.
            pushState = pushStateDisabled
            pingTask?.stop()
        }

        /**
         * Returns true when the account state is no longer needed.
         */
        fun syncEnd(hadError: Boolean, account: Account2, synchronizer: PingSyncSynchronizer): Boolean {
            // If no pushModify or pushStop has set the push state, the first syncEnd sets it from
            // EasEmailServiceStub.shouldPing, and later calls reuse that value.
            if (pushState == pushStateUnknown) {
                Logger2.info(TAG, "PSS push enabled is unknown")
                pushState = if (EasEmailServiceStub.shouldPing(account)) pushStateEnabled else pushStateDisabled
            }
            // The state is kept only when push is restricted or a new ping starts at once. The
            // disabled path and the error path return true.
            var removeState = true
            if (pushState == pushStateEnabled) {
                // Any running ping is stopped before deciding whether to start another one.
                pingTask?.stop()
                if (PushRestriction.isRestricted()) {
                    return false
                }
                if (hadError) {
                    Logger2.info(TAG,
                        "PSS last sync had error, scheduling delayed ping acct:${account.id}.")
                    // The new PingTask is created inside the coroutine, so until the delay ends
                    // pingTask still refers to the task stopped above.
                    CoroutineContexts.appScope().launch(Dispatchers.IO) {
                        // Retry the ping after five minutes
                        delay(300000L)
                        pingTask = PingTask(account, synchronizer)
                        pingTask?.start()
                    }
                } else {
                    Logger2.info(TAG,
                        "PSS last sync succeeded, starting new ping acct:${account.id}.")
                    val task = PingTask(account, synchronizer)
                    pingTask = task
                    task.start()
                    removeState = false
                }
            }
            return removeState
        }

        /**
         * Stops the ping but keeps the reference, so a pushModify during the sync restarts this
         * same task.
         */
        fun preemptPing() {
            if (pingTask != null) {
                Logger2.info(TAG, "PSS Sync is pre-empting a ping acct:$accountId")
                pingTask?.stop()
            }
        }
    }

    companion object {
        private const val TAG = "PingSyncSynchronizer"

        /**
         * The single shared instance, since the constructor is private.
         */
        val instance = PingSyncSynchronizer()
    }
}
