package com.email.sdk.exchange.service

import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent

/**
 * The outbox side of the SDK's Exchange sync: what a message saved for sending needs first.
 */
class EasOutboxSyncHandler {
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
