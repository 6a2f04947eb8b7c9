package com.email.sdk.utility

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.Account2
import com.email.sdk.sync.SyncDispatcher

/**
 * Syncs an account on request (the periodic sync job, a push that says new mail waits): asks the
 * platform for a sync of the account through [SyncDispatcher].
 */
object AccountSyncHelper {

    fun sync(account: Account2) {
        SyncDispatcher.requestSync(account.id, Bundle2())
    }
}
