package com.email.sdk.utils

/**
 * What the SDK's sync asks of the app about its accounts, handed on to the app's [ICommonMiMailUtil]
 * (set when the app starts): whether a sync of an account is already scheduled, how far a sender is
 * trusted, which messages are being synced; and the sync's own progress, logged. With no app
 * helper set (or none available), nothing is scheduled, no sender is known and nothing is syncing.
 */
object SyncStatusTracker {
    private const val TAG = "SyncStatusTracker"

    @Volatile
    private var miMailUtil: ICommonMiMailUtil? = null

    fun setMiMailUtil(util: ICommonMiMailUtil?) {
        miMailUtil = util
    }

    private fun util(): ICommonMiMailUtil? = miMailUtil?.takeIf { it.isAvailable() }

    /** Whether the app already syncs the account at [intervalMin] by its own schedule. */
    @JvmStatic
    fun isSyncScheduled(intervalMin: Int, accountId: Long): Boolean = util()?.hasFlag(intervalMin, accountId) ?: false

    /** 1 for a trusted sender of the account, 0 for an excluded one, -1 when the app has no record. */
    @JvmStatic
    fun getMatchScore(accountAddress: String?, sender: String?): Int {
        if (accountAddress == null || sender == null) return -1
        return util()?.queryStatus(sender, accountAddress) ?: -1
    }

    /** The server ids of the account's messages that are being synced now. */
    @JvmStatic
    fun getSyncingIds(accountId: Long): List<String?> = util()?.listFolders(accountId)?.map { it?.toString() } ?: emptyList()

    /** The app tells [callback] of the sync results for [id] (a mailbox the provider syncs); nothing without the app's helper. */
    @JvmStatic
    fun registerCallback(id: Long, callback: ICommonMiMailUtil.Callback) {
        util()?.registerCallback(id, callback)
    }

    @JvmStatic
    fun markSyncStarted(mailboxId: Long) {
        Logger2.debug(TAG, "sync started for mailbox $mailboxId")
    }

    @JvmStatic
    fun markSynced(accountId: Long, subject: String?) {
        Logger2.debug(TAG, "message synced for account $accountId: $subject")
    }

    @JvmStatic
    fun markLoaded(accountId: Long, serverId: String?) {
        Logger2.debug(TAG, "body loaded for account $accountId: $serverId")
    }

    @JvmStatic
    fun markFailed(accountId: Long, serverId: String?) {
        Logger2.warn(TAG, "body not loaded for account $accountId: $serverId")
    }
}
