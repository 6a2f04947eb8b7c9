package com.email.sdk.mail.store

import com.android.email.service.EmailServiceUtils
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.Intent2
import com.email.sdk.provider.Account2
import com.email.sdk.service.EmailServiceProxy

/**
 * The receiving store of an SDK account, as its setup checks use it. The SDK's own IMAP and POP3 stores are not in
 * the tree: the check of the receiving server is the validation of the service of its protocol (the SDK's service
 * proxy, which hands an Exchange check to the program's Exchange folder sync).
 */
class MailStore private constructor(private val account: Account2) {

    /** The server's answer (result code, protocol version, push, policy), or null when its protocol has no service. */
    suspend fun validate(): Bundle2? {
        val hostAuth = account.hostAuthRecv ?: return null
        val info = EmailServiceUtils.getServiceInfo(AppContextProvider.getContext(), hostAuth.protocol) ?: return null
        return EmailServiceProxy(Intent2(info.intentAction)).validate(hostAuth) as? Bundle2
    }

    companion object {
        fun getStore(account: Account2): MailStore = MailStore(account)
    }
}
