package com.android.email.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.android.email.R;

/**
 * Written from its caller (RecipientSyncService's foreground notification): the notification channel of the
 * program's background services ("email_service"), made once.
 */
public class NotificationUtil {
    public static final String CHANNEL_EMAIL_SERVICE = "email_service";

    private NotificationUtil() {
    }

    public static void ensureNotificationChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel(CHANNEL_EMAIL_SERVICE) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_EMAIL_SERVICE,
                    context.getString(R.string.email_services), NotificationManager.IMPORTANCE_LOW));
        }
    }
}
