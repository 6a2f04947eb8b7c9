package com.email.sdk.exchange.service

import android.os.RemoteException
import com.android.email.service.EmailServiceUtils
import com.email.sdk.core.AppContextProvider
import com.email.sdk.provider.Account2
import com.email.sdk.provider.Mailbox
import com.email.sdk.utils.Logger2
import com.email.sdk.provider.EmailContent

/**
 * The outbox side of the SDK's Exchange sync: what a message saved for sending needs first.
 */
class EasOutboxSyncHandler {
    private var account: Account2? = null
    private var outbox: Mailbox? = null

    constructor()

    /** The sender of an account's outbox. */
    constructor(account: Account2, outbox: Mailbox) {
        this.account = account
        this.outbox = outbox
    }

    /**
     * Sends the account's outbox through the program's Exchange service (its sendMail: each message to
     * the server, a sent one leaving the outbox, a failed one staying for the next sync).
     */
    fun sendMessages() {
        val accountId = account?.id ?: return
        try {
            EmailServiceUtils.getServiceForAccount(AppContextProvider.getContext(), accountId).sendMail(accountId)
        } catch (e: RemoteException) {
            Logger2.w("EasOutboxSyncHandler", "outbox ${outbox?.id} not sent: ${e.message}")
        }
    }

    object OutboxHelper {
        /**
         * Whether attachments of the message still have to be fetched before it can be sent: one
         * that has neither content on the device nor bytes of its own (a forwarded message's
         * attachment that was never downloaded).
         */
        fun checkAttachments(
            account: Account2,
            message: EmailContent.EmailMessage,
            attachments: List<EmailContent.Attachment2>
        ): Boolean = attachments.any { it.contentUri.isNullOrEmpty() && it.contentBytes == null }
    }
}
