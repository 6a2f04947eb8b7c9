package com.email.sdk.mail.store

import com.android.email.mail.Sender
import com.android.emailcommon.provider.Account
import com.email.sdk.core.AppContextProvider
import com.email.sdk.provider.Account2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The sending server of an SDK account, as its setup checks use it. The SDK's own SMTP engine is not in the tree:
 * the program's sender (`com.android.email.mail.Sender`) connects and logs in to the account's sending server.
 */
class RemoteStore private constructor(private val account: Account2) {
    private var sender: Sender? = null

    private fun programAccount(): Account {
        val programAccount = Account()
        programAccount.mEmailAddress = account.emailAddress
        val send = account.hostAuthSend
        val hostAuth = programAccount.getOrCreateHostAuthSend(null)
        if (send != null) {
            hostAuth.setConnection(send.protocol, send.address, send.port, send.flags)
            hostAuth.setLogin(send.login, send.password)
            hostAuth.mClientCertAlias = send.clientCertAlias
        }
        return programAccount
    }

    /** Connects and logs in; a refused login or an unreachable server throws its MessagingException. */
    suspend fun open() {
        withContext(Dispatchers.IO) {
            val current = sender ?: Sender.getInstance(AppContextProvider.getContext(), programAccount())
            sender = current
            current.open()
        }
    }

    /** The settings are right when the server takes the login. */
    suspend fun checkSettings() {
        open()
    }

    suspend fun close() {
        withContext(Dispatchers.IO) {
            sender?.close()
            sender = null
        }
    }

    companion object {
        fun create(account: Account2): RemoteStore = RemoteStore(account)

        fun getInstance(account: Account2): RemoteStore = RemoteStore(account)
    }
}
