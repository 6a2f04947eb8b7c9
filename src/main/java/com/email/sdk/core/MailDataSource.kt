package com.email.sdk.core

import android.content.Context
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.utils.LogPrintDelegate
import com.email.sdk.utils.Logger2

/**
 * The SDK's front for the app: the app starts the SDK here with its context and hands in its log.
 */
object MailDataSource {
    /** The same object, as the app's Java code reads it. */
    @JvmField
    val instance: MailDataSource = this

    /** The app's log receives the SDK's log lines from now on; null gives them back to the platform log. */
    fun setLogger(logger: LogPrintDelegate?) {
        Logger2.delegate = logger
    }

    /** Starts the SDK in the app's context: the SDK's classes work in it from now on. */
    fun init(context: Context) {
        AppContextProvider.init(context)
        // The SDK's data provider registers where the content classes read through it, and prepares its database.
        EmailContent.setProvider(EmailProvider.getInstance())
        EmailProvider.getInstance().initialize()
        Logger2.info("MailDataSource", "SDK started")
    }

    /** The messages waiting in the account's outbox; none when it has no outbox. */
    fun getOutboxMessages(accountId: Long): List<EmailContent.EmailMessage> {
        val outbox = Mailbox.restoreMailboxOfType(accountId, Mailbox.TYPE_OUTBOX) ?: return emptyList()
        return EmailContent.restoreContents(
            EmailContent.EmailMessage.CONTENT_URI, EmailContent.EmailMessage.CONTENT_PROJECTION, "mailboxKey=?",
            arrayOf(outbox.id.toString()), null
        ) { EmailContent.EmailMessage() }
    }
}
