package com.android.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The per-outbox flag that all of an outbox's messages are to be sent, kept in shared
 * preferences by mailbox id. The outbox check clears it before it asks the outbox to sync.
 */
public final class SendMessagePreferences {
    private static final String PREFS_NAME = "SendMessagePreferences";
    private static final String SEND_ALL_MAIL_KEY = "send_all_mail_";

    private SendMessagePreferences() {
    }

    public static void clearMailboxSendAllMailFlag(Context context, long mailboxId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(SEND_ALL_MAIL_KEY + mailboxId).apply();
    }
}
