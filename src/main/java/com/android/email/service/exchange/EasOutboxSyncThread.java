package com.android.email.service.exchange;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

/**
 * The Samsung engine's outbox sync, written from its callers: so far only the hand-over of a
 * message to be sent, which goes into the account's outbox, where the program's outbox sync sends it.
 */
public class EasOutboxSyncThread {

    private EasOutboxSyncThread() {
    }

    /** Puts a new message into the account's outbox (made where the account has none). */
    public static void sendMessage(Context context, long accountId, EmailContent.Message msg) {
        msg.mMailboxKey = Mailbox.findOrCreateMailboxOfType(context, accountId, Mailbox.TYPE_OUTBOX);
        msg.mAccountKey = accountId;
        msg.save(context);
    }
}
