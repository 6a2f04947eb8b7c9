/*
 * Runs on the main looper for one account. Code 999 posts the failed-messages notification and
 * code 1000 cancels the account's notification. Context, account id and manager are fixed at
 * construction; the exception may be filled in on first use.
 */
package com.huawei.email.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.email.utils.NotificationUtils;

public class NotificatonHandler extends Handler {
    public NotificatonHandler(Context context, long accountId, MessagingException ex,
            NotificationManager notificationManager) {
        super(Looper.getMainLooper());
        // Holding the application context keeps a delayed message from retaining the caller's
        // context.
        mContext = context.getApplicationContext();
        mAccountId = accountId;
        mMessageException = ex;
        // A null manager falls back to the system notification service.
        if(notificationManager == null){
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            mNotificationManager = notificationManager;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // delayed failed-message notification
            case 999:
                // A missing exception is replaced by a generic one built from resources and kept,
                // so later messages reuse it.
                if (mMessageException == null){
                    LogUtils.d("NotificatonHandler","handleMessage->MSG_DELAY_NOTIFICATION");
                    mMessageException = new MessagingException(mContext.getResources().getString(com.android.email.R.string.message_exception));
                }
                NotificationUtils.notifyFailedMessages(mContext, mAccountId, mMessageException);
                break;

            // cancel the account's notification
            case 1000:
                // The notification id is 1000 plus the account id, cast to int; for example,
                // account 5 gives id 1005.
                mNotificationManager.cancel((int) (1000L + mAccountId));
                break;

            default:
                super.handleMessage(msg);
        }
    }

    private long mAccountId;

    private Context mContext;

    private MessagingException mMessageException;

    NotificationManager mNotificationManager;
}
