package com.android.email;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.email.utils.NotificationUtils;

/**
 * The program's NotificationController: a failed send shows one notification per message, titled
 * with the failure.
 */
public final class EmailNotificationController implements NotificationController {

    private static final String CHANNEL_ID = "send_failed";
    private static final String TAG_SEND_FAILED = "send_failed_";

    private static EmailNotificationController instance;

    private final Context context;

    private EmailNotificationController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EmailNotificationController getInstance(Context context) {
        if (instance == null) {
            instance = new EmailNotificationController(context);
        }
        return instance;
    }

    @Override
    public void showSendFailedNotification(long accountId, long messageId, String message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.outbox_alert_description_fail_network),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(message)
                .build();
        manager.notify(TAG_SEND_FAILED + accountId, (int) messageId, notification);
    }

    /** Posts the new-mail notifications again. */
    @Override
    public void updateNotification(Context context, Intent intent) {
        NotificationUtils.resendNotifications(context, false, null, null);
    }
}
