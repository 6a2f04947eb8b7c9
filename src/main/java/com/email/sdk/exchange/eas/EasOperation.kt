package com.email.sdk.exchange.eas

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.Mailbox
import com.email.sdk.sync.SyncDispatcher

/**
 * The base of the SDK Exchange engine's commands. The engine's commands themselves are not built (see
 * README); this holds what is called from outside the engine: the sync request of some of an account's
 * mailboxes.
 */
abstract class EasOperation {
    companion object {
        /** Asks for a sync of these mailboxes of the account, through the SDK's sync dispatcher. */
        @JvmStatic
        fun syncMailboxes(accountId: Long, mailboxIds: List<Long>) {
            val extras = Bundle2(mailboxIds.size + 1)
            extras.putInt(Mailbox.SYNC_EXTRA_MAILBOX_COUNT, mailboxIds.size)
            mailboxIds.forEachIndexed { index, mailboxId ->
                extras.putLong(Mailbox.SYNC_EXTRA_MAILBOX_ID + index, mailboxId)
            }
            SyncDispatcher.requestSync(accountId, extras)
        }
    }
}
