/*
 * Drives the progress notification for one outgoing message. The constructor writes an
 * "index/total" counter into the caller's builder and keeps the intent of the builder's first
 * action as the cancel intent. loadSendingProgress then updates the progress bar, shows or removes
 * the cancel action for non-EAS sends, and posts the notification under an id derived from the
 * account. It cancels that notification once progress reaches 100. The builder is shared with the
 * code that created it and is changed in place.
 */
package com.huawei.emailcommon.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import androidx.core.app.NotificationCompat;

import java.util.Locale;

public class MessageSendingListenerBridge {
    private Context mContext;

    private NotificationManager mNotificationManager;

    private NotificationCompat.Builder mNotificationBuilder;

    public final long mMessageId;

    private final long mAccountId;

    private final boolean mIsEas;

    private PendingIntent mClickCancelPendingIntent;

    private int mCancelStringId;

    private boolean mIsRtl;

    private int mLastProgress;

    public MessageSendingListenerBridge(Context context, long messageId, long accountId,
            NotificationCompat.Builder notificationBuilder, String notificationTitle, int totalMessageSize, int sendingMessageIndex,
            boolean isEas, int notifyStringId, int cancelStringid, boolean isRTL) {
        // Must be set before getProgressStringByLocale below, which reads it to choose the order
        // of the two numbers.
        mIsRtl = isRTL;
        mContext = context;
        mMessageId = messageId;
        mAccountId = accountId;
        mIsEas = isEas;
        mCancelStringId = cancelStringid;

        String uri = getProgressStringByLocale(sendingMessageIndex, totalMessageSize);

        notificationBuilder.setContentText(uri);

        // Keeps the first action's intent so the cancel button can be added back after
        // loadSendingProgress clears all actions.
        if (isExistAction(notificationBuilder)) {
            mClickCancelPendingIntent = notificationBuilder.mActions.get(0).getActionIntent();
        }

        mNotificationBuilder = notificationBuilder;
    }

    public void loadSendingProgress(int progress) {
        mLastProgress = progress;
        // Update notification builder
        if (null != mNotificationBuilder) {
            mNotificationBuilder.setProgress(100, progress, false);
            if (!mIsEas) {

                // The cancel action shows only when progress is strictly between 6 and 98. For
                // example, 5 or 98 clears every action, while 50 adds the cancel action back if it
                // is missing.
                boolean isProgressBarNeedCancel = (progress > 6)
                        && (progress < 98);

                if (isProgressBarNeedCancel) {

                    // the previous progress is for Displaying and cancelButton is
                    // not existent
                    if ((null != mClickCancelPendingIntent) && (!isExistAction(mNotificationBuilder))) {
                        mNotificationBuilder.addAction(0, mContext.getString(mCancelStringId),
                                mClickCancelPendingIntent);
                    }

                } else {
                    mNotificationBuilder.mActions.clear();
                }

            }

            if (null == mNotificationManager) {

                mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            }
            // The notification id is the account id plus 1000, cast to int; account 7 uses id
            // 1007, so each message sent later for that account replaces the same notification.
            mNotificationManager.notify((int) (mAccountId + 1000L),
                    mNotificationBuilder.build());
        }
        // A progress of 100 or more removes the notification that was just posted.
        if (progress >= 100) {
            mNotificationManager
                    .cancel((int) (mAccountId + 1000L));
        }

    }

    public int getLastProgress() {
        return mLastProgress;
    }

    private String getProgressStringByLocale(int sendingMessageIndex, int totalMessageSize) {

        String formatStr;
        if (mIsRtl) {
            // Swaps the argument order for right-to-left layouts: message 2 of 5 gives " 2/5"
            // normally and " 5/2" when mIsRtl is set.
            formatStr = " %2$d/%1$d";
        } else {
            formatStr = " %1$d/%2$d";
        }
        String sendingProgress = String.format(Locale.getDefault(), formatStr,
                sendingMessageIndex, totalMessageSize);

        return sendingProgress;
    }

    private boolean isExistAction(NotificationCompat.Builder notificationBuilder) {

        return (notificationBuilder.mActions.size() != 0);
    }

}
