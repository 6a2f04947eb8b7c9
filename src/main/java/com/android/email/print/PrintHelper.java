/*
 * Holds the constants the print flow shares: MIME type, export folder name, intent action, extra
 * keys and storage threshold. It also has small helpers. sendNotification posts an error
 * notification that clears itself when tapped, the log methods wrap android.util.Log with the
 * Email tag, and printMessage is the entry point activities call, which forwards to the shared
 * PrintController.
 */
package com.android.email.print;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PrintHelper {

    /**
     * mime/type for email message.
     */
    public static final String MIME_TYPE = "message/rfc822";

    /**
     * export folder.
     */
    public static final String PRINT_DIR = "print";

    /**
     * intent action.
     */
    public static final String ACTION_PRINT = "com.dell.android.intent.action.PRINT";

    /**
     * name for key value.
     */
    public static final String INTENT_PRINT_NAME_EXTRA_KEY = "displayName";

    /**
     * delete for key value.
     */
    public static final String INTENT_PRINT_DELETE_EXTRA_KEY = "deleteFile";

    /**
     * low storage threshold.
     */
    public static final long LOW_STORAGE_THRESHOLD = 20 * 1024 * 1024;

    /**
     * This notification ID can be used to cancel the notification.
     */
    private static final int ERROR_MSG_NOTIFICATION_ID = 1;

    /**
     * If set to true, debug messages of the print feature are logged.
     */
    public static final boolean DELL_DEBUG = true;

    /**
     * Builds the notification from string resources and posts it with the title as tag and a fixed
     * id of 1. A later notification with the same title replaces the earlier one, while different
     * titles appear side by side. The content intent wraps an empty intent, and setAutoCancel
     * removes the notification when tapped.
     */
    public static Notification sendNotification(int errorMsgId, int errorTitleId,
            Context context, int iconId) {

        String msg = context.getString(errorMsgId);
        String title = context.getString(errorTitleId);
        Intent emptyIntent = new Intent();
        emptyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 with FLAG_UPDATE_CURRENT makes every call reuse and update the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification =
                new Notification.Builder(context).setWhen(System.currentTimeMillis()).
                setTicker(msg).setSmallIcon(iconId).setContentIntent(pendingIntent)
                .setContentTitle(title).setContentText(msg).setAutoCancel(true).getNotification();
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(title, ERROR_MSG_NOTIFICATION_ID, notification);

        return notification;
    }

    public static void logd(String log) {
        // The one-argument forms always log under the tag Email.
        logd("Email", log);
    }

    public static void logd(String tag, String log) {
        Log.d(tag, log);
    }

    public static void loge(String log) {
        loge("Email", log);
    }

    public static void loge(String tag, String log) {
        Log.e(tag, log);
    }

    /**
     * activity calls it to print a message.
     */
    public static void printMessage(Activity activity, String subject, long messageId) {
        // Passes the application context so the long-lived controller never holds the activity.
        PrintController printCtl =
                PrintController.getInstance(activity.getApplicationContext());
        printCtl.printMessage(subject, messageId);
    }
}
