/*
 * On a background thread, walks every mailbox row matching type 4 with a positive messageCount.
 * For each one it clears the mailbox's send-all flag in SendMessagePreferences and then queries
 * the provider's uirefresh URI. The refresh cursor is closed without being read, so only issuing
 * the query matters.
 */
package com.huawei.email.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.preferences.SendMessagePreferences;

/**
 * AsyncTask that checks all Outboxes for messages to be sent.
 */
public class EmailConnectivityTask extends AsyncTask<Void, Void, Void> {

    /**
     * Kept for the task's lifetime so the background thread can reach the content resolver.
     */
    final Context mContext;

    public EmailConnectivityTask(final Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... paramArrayOfParams) {
        syncOutbox();
        return null;
    }

    private void syncOutbox() {
        LogUtils.i("EmailConnectivityTask", "syncOutbox");
        Cursor c = null;
        // Check for pending outgoing messages in all outboxes, and sync as necessary
        try {
            String where = "type = 4 and messageCount > 0";
            c = mContext.getContentResolver().query(Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION,
                    where, null, null);

            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long mailboxId = c.getLong(0);

                Uri uiuri = EmailProvider.uiUri("uirefresh", mailboxId);
                Cursor cursor = null;
                // The flag is cleared before the refresh query, so it is already gone even if that
                // query throws.
                SendMessagePreferences.clearMailboxSendAllMailFlag(mContext, mailboxId);
                try {
                    cursor = mContext.getContentResolver().query(uiuri, null, null, null, null);
                } catch (RuntimeException e) {
                    LogUtils.e("EmailConnectivityTask", "syncOutbox->Exception:", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("EmailConnectivityTask", "syncOutbox->Exception:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
