package com.android.emailcommon.utility;

import android.content.Context;
import android.database.Cursor;

import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.EmailContent;

/**
 * Deletes the files that hold message bodies (EmailProvider's body files: the html and text parts
 * of each message) when the Samsung build's sync removes messages or a whole mailbox.
 */
public class BodyUtilites {

    /** Deletes the body files of one message of the account. */
    public static void deleteAllMessageBodyFiles(Context context, long accountId, long messageId) {
        EmailProvider.deleteBodyFiles(context, messageId);
    }

    /** Deletes the body files of every message of the account's mailbox. */
    public static void deleteAllMailboxBodyFiles(Context context, long accountId, long mailboxId) {
        try (Cursor c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, EmailContent.MessageColumns.ACCOUNT_KEY + "=? AND "
                        + EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                new String[] {Long.toString(accountId), Long.toString(mailboxId)}, null)) {
            while (c != null && c.moveToNext()) {
                EmailProvider.deleteBodyFiles(context, c.getLong(0));
            }
        }
    }
}
