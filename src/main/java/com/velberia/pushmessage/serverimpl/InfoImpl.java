package com.velberia.pushmessage.serverimpl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.email.R;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.utils.NotificationUtils;
import com.velberia.pushmessage.NotifyDialogActivity;
import com.velberia.pushmessage.NotifyService;
import com.velberia.pushserver.serverinter.InfoInterface;

import org.json.JSONObject;

public class InfoImpl implements InfoInterface {

    private static int NOTIFICATION_ID_MIPUSH = -1;

    @Override
    public void showToast(Context context, String msg) {
        Utility.showToast(msg);
    }

    @Override
    public void showDialog(
            Context context,
            int type,
            boolean isActivity,
            String title, String content, String url,
            String ok, String cancel) {

        if (isActivity) {
            Intent i = new Intent();
            i.setClassName(context.getPackageName(), getDialogActivityClassName());
            i.putExtra("tp", type);
            i.putExtra("ti", title);
            i.putExtra("ct", content);
            i.putExtra("url", url);
            i.putExtra("ok", ok);
            i.putExtra("cancel", cancel);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(i);
        }
    }

    @Override
    public void showNotify(Context context, String title, String creator, boolean shock, boolean voice, boolean circle, String ticker, Intent intent, boolean forActivity, int notifyId) {
        intent.putExtra("nofity_message_id", System.currentTimeMillis());
        PendingIntent pendingIntent;
        if (forActivity) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(creator)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.stat_notify_email)
                .setAutoCancel(true)
                .setOngoing(true)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());
        NotificationUtils.setNotificationChannel(builder, 1, context);
        Notification notification = builder.build();

        if (shock) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if (voice) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (circle) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }

        notificationManager.notify(notifyId, notification);
    }

    @Override
    public void showToastBar(Context context) {

    }

    @Override
    public String getServiceClassName() {
        return NotifyService.class.getName();
    }

    @Override
    public int getNextNotifyId() {
        return --NOTIFICATION_ID_MIPUSH;
    }

    private String getDialogActivityClassName() {
        return NotifyDialogActivity.class.getName();
    }

    @Override
    public android.content.Intent getCircleIntent(Context context, JSONObject jsonObject) {
        return null;
    }
}
