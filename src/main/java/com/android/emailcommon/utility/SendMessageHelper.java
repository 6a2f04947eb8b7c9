/*
 * Counts failed send attempts for a message, keeping the count in the message's syncServerId
 * column, and supplies the selections used to pick messages to send.
 */
package com.android.emailcommon.utility;

import android.content.ContentValues;
import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;

public class SendMessageHelper {
    public static void udpateMessageSendFailedStatus(final Context context, final long msgId) {
        try {
            EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, msgId);
            if (msg == null) {
                return;
            }
            // A null or non-numeric server id counts as zero failures, so the first failure stores
            // 1; a stored "3" becomes 4.
            int sendRetryTime = 0;

            if (msg.mServerId != null) {
                try {
                    sendRetryTime = Integer.parseInt(msg.mServerId);
                } catch (NumberFormatException e) {
                    LogUtils.e("SendMessageHelper", "Parse Error udpateMessageSendFailedStatus");
                }
            }
            // store retry time in SyncServerId
            ContentValues cv = new ContentValues();
            sendRetryTime++;
            cv.put("syncServerId", sendRetryTime);
            msg.update(context, cv);
            LogUtils.i("SendMessageHelper", "udpateMessageSendFailedStatus-->msgId = " + msgId
                    + " SyncServerId = " + sendRetryTime);
        } catch (RuntimeException e) {
            LogUtils.w("SendMessageHelper", "udpateMessageSendFailedStatus happen exception");
        }
    }

    public static String getSelectionWhenSendMail() {
        // The ? binds the mailbox key; rows with a null count or a count from 1 to 4 are picked,
        // so a value of 0 or of 5 and above is skipped.
        return "mailboxKey=? and (syncServerId is null or ( cast(syncServerId as INTEGER ) < 5 "
                + "and cast(syncServerId as INTEGER) > 0 ))";
    }

    public static String getSelectionWhenSendAllMail() {
        return "mailboxKey=? ";
    }
}
