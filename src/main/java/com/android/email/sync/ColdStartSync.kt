package com.android.email.sync

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.providers.Folder
import com.android.email.ui.AsyncTriggerTask
import com.android.email.utils.LogUtils
import com.android.email.utils.NetworkUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.dcs.DcsUtils

/**
 * Use the shared instance. The sync records live only in memory, keyed by mailbox id, so they
 * reset when the process restarts.
 */
class ColdStartSync {

    // Record information of all mailboxes to be synchronized
    private val syncInfoMap = HashMap<Long, MailboxSyncInfo>()

    // Asynchronous refresh task
    private var refreshTask: AsyncTriggerTask? = null

    companion object {
        private const val TAG = "ColdStartSync"

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ColdStartSync() }
    }

    fun getSyncInfoMap(): HashMap<Long, MailboxSyncInfo> = ObjectConstructInjector.run { syncInfoMap }

    /**
     * After cold start, try to synchronize the mailbox and retry when needed.
     * Synchronization is skipped in the following cases:
     * 1. The folder is missing, has no refresh uri or is not the INBOX
     * 2. EAS protocol with automatic synchronization (-2)
     * 3. Manual synchronization (-1)
     * 4. Less than 3 minutes since the last synchronization
     */
    fun checkSync(dataSource: Folder?, lastSyncTime: Long, protocol: String, domain: String, syncInterval: Int) {
        LogUtils.debug(TAG, "checkSync $protocol, $domain, $syncInterval")
        if (dataSource == null) {
            LogUtils.debug(TAG, "return. folder null")
            return
        } else if (dataSource.refreshUri == null) {
            LogUtils.debug(TAG, "return. refreshUri null")
            return
        } else if (!dataSource.isInbox()) {
            LogUtils.debug(TAG, "return. non-inbox")
            return
        } else if (ResourcesUtils.getString(R.string.protocol_eas) == protocol && syncInterval == -2) {
            LogUtils.debug(TAG, "return. eas auto sync")
            return
        } else if (syncInterval == -1) {
            LogUtils.debug(TAG, "return. manual sync")
            return
        } else if (!isIntervalExpired(lastSyncTime)) {
            LogUtils.debug(TAG, "sync interval is slightly smaller, ignore sync")
            return
        }

        // Null until this mailbox first passes every check above.
        val syncInfo = getSyncInfoMap()[dataSource.id]

        if (shouldSync(syncInfo)) {
            if (!isNetworkConnected()) {
                LogUtils.debug(TAG, "network is disconnected")
                return
            }

            // The record is created only after the network check, so an offline attempt leaves no
            // record and uses no retry.
            val info = syncInfo ?: MailboxSyncInfo(dataSource.id, dataSource.refreshUri, protocol, domain, syncInterval).also {
                getSyncInfoMap()[dataSource.id] = it
            }
            startAsyncRefreshTask(ResourcesUtils.getApplicationContext(), info)
        } else {
            LogUtils.debug(TAG, "return. sync not allowed. $syncInfo")
        }
    }

    /**
     * A mailbox without sync information may sync; otherwise only status 4 is retried,
     * while fewer than 3 attempts have been made.
     */
    @VisibleForTesting
    fun shouldSync(syncInfo: MailboxSyncInfo?): Boolean = syncInfo?.run {
        // Only a failed refresh (status 4) is retried. Ongoing (1), done (2), status 3 and a new
        // record (0) all block. numberOfTimes rises in onSyncOngoing, so at most 3 refreshes run:
        // after the third start it is 3.
        return@run when (syncStatus) {
            1 -> false
            2 -> false
            3 -> false
            4 -> if (numberOfTimes >= 3) false else true
            else -> false
        }
    } ?: true

    /**
     * Check whether the synchronization interval is satisfied.
     * The minimum interval is 3 minutes.
     * @param lastSyncTime last sync time, in milliseconds
     */
    @VisibleForTesting
    fun isIntervalExpired(lastSyncTime: Long) = System.currentTimeMillis() - lastSyncTime >= 180000L

    @VisibleForTesting
    fun isNetworkConnected() = NetworkUtils.isNetworkConnected(ResourcesUtils.getApplicationContext())

    /**
     * update mailbox synchronization information
     */
    @VisibleForTesting
    @Synchronized
    fun onRefreshCompleted(mailboxId: Long, status: Int) {
        getSyncInfoMap()[mailboxId]?.run {
            // Status 2 and 5 are final, so later results can never overwrite them. Mailboxes
            // without a record are ignored.
            if (syncStatus == 2 || syncStatus == 5) {
                return
            }

            // Map the refresh result code to the cold start sync status
            val newSyncStatus = when (status) {
                0 -> 2
                1 -> 4
                4 -> 3
                9 -> 5
                else -> -1
            }

            // For abnormal state, no dcs will be reported
            if (newSyncStatus != -1) {
                reportColdStart(newSyncStatus.toString(), protocol, domain, syncInterval.toString())
            }

            // Report first, then update the state
            syncStatus = newSyncStatus
            LogUtils.debug(TAG, "onRefreshCompleted: $this")
        }
    }

    /**
     * Start a synchronous refresh task
     */
    @VisibleForTesting
    fun startAsyncRefreshTask(context: Context, syncInfo: MailboxSyncInfo) {
        LogUtils.debug(TAG, "startAsyncRefreshTask: $syncInfo")
        // Only one refresh runs at a time across all mailboxes. Starting another cancels the
        // previous one.
        refreshTask?.cancel()

        refreshTask = object : AsyncTriggerTask(context, syncInfo.refreshUri) {
            // The task marks the record ongoing before the refresh runs and never vetoes it.
            override fun shouldExecute(): Boolean {
                onSyncOngoing(syncInfo)
                return true
            }
        }.also { it.execute() }
    }

    /**
     * Mark the synchronization as ongoing
     */
    @VisibleForTesting
    @Synchronized
    fun onSyncOngoing(syncInfo: MailboxSyncInfo) {
        LogUtils.debug(TAG, "ongoing")
        // The report marks a retry after failure as 6. The stored status is always 1.
        val status = if (syncInfo.syncStatus != 4) {
            1
        } else {
            6
        }

        // Report first, then update the state
        reportColdStart(status.toString(), syncInfo.protocol, syncInfo.domain, syncInfo.syncInterval.toString())
        syncInfo.syncStatus = 1
        syncInfo.numberOfTimes++
    }

    /**
     * dcs report
     */
    @VisibleForTesting
    fun reportColdStart(syncStatus: String, protocol: String, domain: String, syncInterval: String) {
        // A LinkedHashMap keeps the event fields in insertion order.
        LinkedHashMap<String, String>().apply {
            put("sync_status", syncStatus)
            put("protocol", protocol)
            put("domain", domain)
            put("sync_interval", syncInterval)
            DcsUtils.trackEvent("Receive", "sync_cold_start", this)
        }
    }
}
