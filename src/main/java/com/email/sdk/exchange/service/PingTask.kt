package com.email.sdk.exchange.service

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.Account2
import com.email.sdk.sync.SyncDispatcher

/**
 * The push of one Exchange account for [PingSyncSynchronizer]. The SDK holds no Exchange ping of
 * its own (the program's Exchange service pings for its accounts), so starting the task asks the
 * platform for a push-only sync of the account; no ping runs in this process, so there is nothing
 * to stop.
 */
class PingTask(private val account: Account2, private val synchronizer: PingSyncSynchronizer) {

    fun start() {
        val extras = Bundle2(1)
        extras.putBoolean("__push_only__", true)
        SyncDispatcher.requestSync(account.id, extras)
    }

    fun restart() = start()

    fun stop() {
    }
}
