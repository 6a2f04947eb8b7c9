package com.email.sdk.exchange.eas

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent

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
    }
}
