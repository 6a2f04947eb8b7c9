package com.email.sdk.exchange.adapter

import com.android.emailcommon.provider.Account
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.provider.Account2
import com.email.sdk.provider.Mailbox
import com.email.sdk.smime.io.InputStreamWrap
import com.email.sdk.socket.toSdkException

/**
 * The SDK Exchange engine's reader of a mailbox's Sync answer: the messages the server added, changed and
 * deleted, and its new sync key, stored in the email database. The reading and storing are the program's
 * (com.android.exchange.adapter.EmailSyncParser, for the program's rows of the same ids); parse answers
 * whether the server holds more.
 */
class EmailSyncParser private constructor(
    private val input: InputStream,
    private val mailbox: Mailbox,
    private val account: Account2
) : Parser(input) {
    /**
     * Whether whole messages are fetched (the account's body load mode): the request's truncation follows
     * it already, and the body that comes is stored as it is.
     */
    private var fetchAll = false

    fun setFetchAll(fetchAll: Boolean) {
        this.fetchAll = fetchAll
    }

    override suspend fun parse(): Boolean {
        val context = AppContextProvider.getContext()
        val programAccount = Account.restoreAccountWithId(context, account.id)
            ?: throw IOException("the account ${account.id} is gone")
        val programMailbox = com.android.emailcommon.provider.Mailbox.restoreMailboxWithId(context, mailbox.id)
            ?: throw IOException("the mailbox ${mailbox.id} is gone")
        return try {
            com.android.exchange.adapter.EmailSyncParser(InputStreamWrap(input), context, programAccount, programMailbox)
                .parse()
        } catch (e: java.io.IOException) {
            throw e.toSdkException()
        }
    }

    companion object {
        suspend fun create(input: InputStream, mailbox: Mailbox, account: Account2): EmailSyncParser =
            EmailSyncParser(input, mailbox, account)
    }
}
