package com.email.sdk.sync

import android.content.ContentResolver
import android.os.Bundle
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.Account2
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.utils.Logger2

/**
 * Asks for a sync of an SDK account: the platform's sync of the account's system account (its address,
 * under the account type of its receiving service) for the provider's authority, the same account and
 * authority the provider schedules periodic syncs for. The extras say what to sync (a mailbox, push only,
 * a manual or expedited sync, ...).
 */
class SyncDispatcher {
    companion object {
        private const val TAG = "SyncDispatcher"
        private const val AUTHORITY = "com.android.email.provider"

        /** Nothing is asked for an account that is not stored or whose protocol has no service. */
        @JvmStatic
        fun requestSync(accountId: Long, extras: Bundle2) {
            val account = Account2.restoreAccountWithId(accountId) ?: return
            val accountType = MailServiceProxy.getServiceInfoForAccount(accountId)?.getAccountType() ?: return
            val address = account.emailAddress ?: return
            Logger2.debug(TAG, "requestSync account $accountId $extras")
            ContentResolver.requestSync(android.accounts.Account(address, accountType), AUTHORITY, toBundle(extras))
        }

        @JvmStatic
        fun sync(accountId: Long, extras: Bundle2) = requestSync(accountId, extras)

        /** The extras a platform sync carries: texts, numbers and flags. */
        private fun toBundle(extras: Bundle2): Bundle {
            val bundle = Bundle()
            for (key in extras.keySet()) {
                when (val value = extras[key]) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    null -> bundle.putString(key, null)
                }
            }
            return bundle
        }
    }
}
