/*
 * Checks that the account's remote store opens, returning null on success or the
 * MessagingException on failure. For addresses containing the mail domain, a first failure retries
 * once with the send flags set to TLS and the port set to 587. A passing retry saves these send
 * settings; a failing one restores the old flags and port and returns the retry's error.
 */
package com.email.sdk.mail.setup

import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.store.RemoteStore
import com.email.sdk.provider.Account2
import com.email.sdk.provider.HostAuth

class AccountSmtpCheck(setupData: SetupData) {

    private var account: Account2 = setupData.account!!

    private val mailDomain = "qq.com"
     suspend fun runSmtpCheck(isRetry: Boolean): MessagingException? {
        try {
            val remoteReceiveStore = RemoteStore.getInstance(account)
            remoteReceiveStore.close()
            remoteReceiveStore.open()
            remoteReceiveStore.close()

            if (isRetry && account.hostAuthSend != null) {
                // Reached only on the retry pass, so the changed flags and port are persisted only
                // once they have worked.
                account.hostAuthSend!!.update(account.hostAuthSend!!.toContentValues())
            }
            return null  // no exception means success
        } catch (me: MessagingException) {
            // Retry once with port 587 for this mail domain before reporting the failure
            account.emailAddress?.let {
                if (it.contains(mailDomain) && !isRetry ) {
                    val oldFlags = account.hostAuthSend?.flags ?: 0
                    val oldPort = account.hostAuthSend?.port ?: 0
                    account.hostAuthSend?.flags = HostAuth.FLAG_TLS
                    account.hostAuthSend?.port = 587
                    // The nested call passes isRetry as true, so it cannot recurse again.
                    val retryResult = runSmtpCheck(true)
                    if (retryResult != null) {
                        account.hostAuthSend?.flags = oldFlags
                        account.hostAuthSend?.port = oldPort
                    }
                    return retryResult
                }
            }
            return me
        }
    }

}
