/*
 * Updates attachment rows in the email content provider after a fetch, and answers whether
 * pictures load automatically. updateAttachmentStatusIfNeeded first resolves the MIME message to
 * its provider message through getProviderMessageByMimeMessage, then rewrites every attachment row
 * of that message for the account. RuntimeExceptions from either query are logged rather than
 * thrown, and each cursor is closed in a finally block.
 */
package com.huawei.mail.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.email.EmailConnectivityManager;
import com.android.email.Preferences;
import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.emailcommon.utility.HwUtils;

public class AttachmentOperationUtils {
    public static void updateAttachmentStatusIfNeeded(Context context, Message message, Account account, Mailbox
            mailbox, int result) {
        // Only a result of 1 triggers the update; any other value returns before the provider is
        // touched.
        if (1 != result) {
            return;
        }
        EmailContent.Message msg = getProviderMessageByMimeMessage(context, message, account, mailbox);
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            if (msg != null) {
                // Matches attachments on both account id and message id, so rows from another
                // account are left alone.
                c = cr.query(EmailContent.Attachment.CONTENT_URI, EmailContent.Attachment.CONTENT_PROJECTION,
                        "accountKey=? AND " + "messageKey=?",
                        new String[]{Long.toString(account.mId), Long.toString(msg.mId)}, null);
                if (c != null) {
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // body never runs and nothing is updated.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        ContentValues cv = new ContentValues();
                        // Each row gets uiState 3 and a uiDownloadedSize copied from column 3 of
                        // the projection; column 0 is appended to the attachment URI so each
                        // update addresses that single row.
                        cv.put("uiState", Integer.valueOf(3));
                        cv.put("uiDownloadedSize", Integer.valueOf(c.getInt(3)));
                        Uri attUri = EmailContent.Attachment.CONTENT_URI.buildUpon().appendPath(c.getString(0))
                                .build();
                        LogUtils.d("EmailGetAttachmentUtils", "updateAttachmentStatusIfNeeded->attachment update,  " +
                                "attUri:" + attUri + "; cv.size:" + cv.size());
                        cr.update(attUri, cv, null, null);
                        c.moveToNext();
                    }
                }
            }
        } catch (RuntimeException e) {
            // A failure partway leaves the earlier rows updated and the later ones unchanged.
            LogUtils.w("EmailGetAttachmentUtils", "updateAttachmentStatusIfNeeded-> after fetch, attament need update" +
                    " but failed in updating!!");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static EmailContent.Message getProviderMessageByMimeMessage(Context context, Message message, Account
            account, Mailbox mailbox) {
        EmailContent.Message msg = null;
        Cursor c = null;
        try {
            c = Utilities.getProviderMessageByMimeMessage(context, message, account, mailbox);
            // Only the first matching row is used; when there is no row or the query fails, the
            // result is null and the caller skips the update.
            if (c != null && c.moveToNext()) {
                msg = EmailContent.getContent(c, EmailContent.Message.class);
                LogUtils.d("EmailGetAttachmentUtils", " getProviderMessageByMimeMessage-> after fetch, update " +
                        "attament in messageKey is " + msg.mId);
            }
        } catch (RuntimeException e) {
            LogUtils.w("EmailGetAttachmentUtils", " getProviderMessageByMimeMessage-> after fetch, attament need " +
                    "update but failed!!");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return msg;
    }

    public static boolean isAutoDownloadPic(Context context) {
        // Returns true when HwUtils.connectivityWithoutWIFI is false for the active network type;
        // otherwise the answer is the inverse of the auto-show-pictures preference, so a true
        // preference gives false.
        if (!HwUtils.connectivityWithoutWIFI(context, EmailConnectivityManager.getActiveNetworkType(context))) {
            return true;
        }
        return !Preferences.getPreferences(context).getAutoShowPictures();
    }
}
