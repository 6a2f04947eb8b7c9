/*
 * On each broadcast it runs, on a new background thread, a scan for mailboxes with pending message
 * updates. For each mailbox it either deletes those updates or starts ServiceController to upsync
 * it. onReceive itself returns at once.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;

/**
 * A BroadcastReceiver that asks the service controller to upsync mailboxes with pending updates.
 */
public class UpsyncAlarmReceiver extends BroadcastReceiver {
    public static final String UPSYNC_MAILBOX = "UpsyncAlarmReceiver_MailboxId";
    public UpsyncAlarmReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleReceive(context);
            }

        }).start();
    }

    private void handleReceive(Context context) {
        // The ids come from the provider, so a mailbox deleted since then can be missing below.
        ArrayList<Long> mailboxesToNotify = Mailbox.getMailboxesWithUpdates(context);
        if (!mailboxesToNotify.isEmpty()) {
            for (Long mailboxId : mailboxesToNotify) {
                Mailbox m = Mailbox.restoreMailboxWithId(context, mailboxId);
                // Mailboxes that no longer exist are skipped.
                if (m == null) {
                    continue;
                }
                if (m.mType == Mailbox.TYPE_OUTBOX || m.mType == Mailbox.TYPE_DRAFTS) {
                    // Pending updates in mailboxes of type 4 and 3 are discarded, not upsynced
                    context.getContentResolver().delete(EmailContent.Message.UPDATED_CONTENT_URI,
                            "mailboxKey=?",
                            new String[] { Long.toString(m.mId) });
                } else {
                    Intent upsyncIntent = new Intent(context, ServiceController.class);
                    // The whole Mailbox object goes into the intent under UPSYNC_MAILBOX, not just
                    // its id.
                    upsyncIntent.putExtra(UPSYNC_MAILBOX, m);
                    context.startService(upsyncIntent);
                }
            }
        }
    }
}
