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

        /** The platform's periodic sync of the account's system account, every [pollSeconds]; none without a service. */
        @JvmStatic
        fun addPeriodicSync(account: Account2, authority: String, extras: Bundle2, pollSeconds: Long) {
            val systemAccount = toSystemAccount(account) ?: return
            ContentResolver.addPeriodicSync(systemAccount, authority, toBundle(extras), pollSeconds)
        }

        @JvmStatic
        fun removePeriodicSync(account: Account2, authority: String) {
            val systemAccount = toSystemAccount(account) ?: return
            ContentResolver.removePeriodicSync(systemAccount, authority, Bundle())
        }

        /** The platform's system account of an SDK account (its address under its service's account type). */
        @JvmStatic
        fun getAccount(account: Account2): android.accounts.Account? = toSystemAccount(account)

        private fun toSystemAccount(account: Account2): android.accounts.Account? {
            val accountType = MailServiceProxy.getServiceInfoForAccount(account.id)?.getAccountType() ?: return null
            return android.accounts.Account(account.emailAddress ?: return null, accountType)
        }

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
