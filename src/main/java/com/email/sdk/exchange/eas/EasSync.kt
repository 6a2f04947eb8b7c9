package com.email.sdk.exchange.eas

import com.android.emailcommon.provider.Account
import com.android.exchange.eas.EasDeleteSync
import com.email.sdk.core.AppContextProvider
import com.email.sdk.provider.Account2

/**
 * The SDK Exchange engine's upsync of local changes (the messages deleted here): sent by the program's
 * engine, EasDeleteSync, for the program's account of the SDK account's id.
 */
class EasSync(private val account: Account2) {
    /** Sends the account's local deletions: 0 when there are none or they were sent, else the failure. */
    fun upsync(): Int {
        val context = AppContextProvider.getContext()
        val programAccount = Account.restoreAccountWithId(context, account.id)
            ?: return com.android.exchange.eas.EasOperation.RESULT_OTHER_FAILURE
        // A step of the sync pool's sync, not of a sync the user asked for.
        return EasDeleteSync(context, programAccount).upsyncDeletedMessages(true)
    }
}
