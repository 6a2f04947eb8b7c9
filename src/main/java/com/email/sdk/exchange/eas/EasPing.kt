package com.email.sdk.exchange.eas

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.sync.SyncDispatcher

/**
 * The Exchange push (ping) of an SDK account, as far as the SDK keeps it: the account's check
 * interval, where -2 means push and -1 no automatic check.
 */
class EasPing {
    companion object {
        /** Stores the account's check interval (ending the push when it is set from -2 to -1). */
        fun updateInterval(accountId: Long, interval: Int) {
            val values = ContentValues2(1)
            values.put("syncInterval", interval)
            EmailContent.getProvider().update(Uri2.withAppendedId(Account2.CONTENT_URI, accountId), values, null, null)
        }

        /**
         * A ping that ended is started again: the SDK runs no ping of its own, so the account's push is
         * asked of the platform's sync (a push-only sync of the account).
         */
        fun restartPing(accountId: Long, result: Int) {
            val extras = Bundle2(1)
            extras.putBoolean("__push_only__", true)
            SyncDispatcher.requestSync(accountId, extras)
        }
    }
}
