package com.android.email;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.utils.NotificationUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.PermissionUtil;

/**
 * The program's NotificationController: a failed send shows one notification per message, titled
 * with the failure; a failed forward one per message, naming the attachment; new mail that a sync
 * brings shows its folder's notification (NotificationUtils).
 */
public final class EmailNotificationController implements NotificationController {

    private static final String CHANNEL_ID = "send_failed";
    private static final String TAG_SEND_FAILED = "send_failed_";
    private static final String TAG_FORWARD_FAILED = "forward_failed_";
    private static final String TAG_LOGIN_FAILED = "login_failed_";
    private static final String TAG_PERMISSION = "permission";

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
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(message)
                .build();
        notificationManager().notify(TAG_SEND_FAILED + accountId, (int) messageId, notification);
    }

    /** Removes the account's send-failed notices (one per failed message). */
    public void cancelSendFailedNotifications(long accountId) {
        for (android.service.notification.StatusBarNotification shown
                : notificationManager().getActiveNotifications()) {
            if ((TAG_SEND_FAILED + accountId).equals(shown.getTag())) {
                notificationManager().cancel(shown.getTag(), shown.getId());
            }
        }
    }

    @Override
    public void showForwardFailedNotification(EmailContent.Attachment attachment) {
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setTicker(context.getString(R.string.forward_download_failed_ticker))
                .setContentTitle(context.getString(R.string.forward_download_failed_title))
                .setContentText(attachment.mFileName)
                .build();
        notificationManager().notify(TAG_FORWARD_FAILED + attachment.mAccountKey,
                (int) attachment.mMessageKey, notification);
    }

    @Override
    public void showAttachmentDownloadFailedNotification(String fileName, long accountId) {
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.att_download_failed_title))
                .setContentText(fileName)
                .build();
        notificationManager().notify("attachment_failed_" + accountId, 0, notification);
    }

    @Override
    public void cancelAttachmentDownloadFailedNotification(long accountId) {
        notificationManager().cancel("attachment_failed_" + accountId, 0);
    }

    @Override
    public void showAttachmentDownloadProgress(long accountId, String sourceName, String fileName,
            int progress, int max, boolean ongoing, int current, int total) {
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(sourceName)
                .setContentText(fileName != null ? fileName
                        : String.format(java.util.Locale.getDefault(), "%d/%d", current, total))
                .setProgress(max, progress, false)
                .setOngoing(ongoing)
                .build();
        notificationManager().notify("attachment_download_" + accountId, 0, notification);
    }

    @Override
    public void showSecurityNeededNotification(com.android.emailcommon.provider.Account account) {
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.security_policy_dialog_title_text))
                .setContentText(account.mDisplayName)
                .build();
        notificationManager().notify("security_needed_" + account.mId, 0, notification);
    }

    @Override
    public void showLoginFailedNotification(long accountId) {
        com.android.emailcommon.provider.Account account =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            return;
        }
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setTicker(context.getString(R.string.login_failed_ticker, account.mDisplayName))
                .setContentTitle(context.getString(R.string.login_failed_title))
                .setContentText(account.mDisplayName)
                .build();
        notificationManager().notify(TAG_LOGIN_FAILED + accountId, 0, notification);
    }

    @Override
    public void cancelLoginFailedNotification(long accountId) {
        notificationManager().cancel(TAG_LOGIN_FAILED + accountId, 0);
    }

    /**
     * A job that runs without a screen (functionName) lacks a permission of the type (PermissionUtil's
     * codes): the notification names both and opens the app's details in the settings, where the
     * permission is granted. The Exchange part is in this app, so isExchange changes nothing.
     */
    @Override
    public void showRuntimePermissionBackgroundNotification(boolean isExchange, int permissionType,
            String functionName) {
        String name = functionName == null ? "" : functionName;
        Intent settings = new Intent(PermissionUtil.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String body = context.getString(R.string.permission_notification_desc, name) + "\n"
                + PermissionUtil.getPermissionGroupString(context, permissionType);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.permission_notification_title, name))
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        notificationManager().notify(TAG_PERMISSION, 0, notification);
    }

    /** The manager, with the channel of the failures made on first use. */
    private NotificationManager notificationManager() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.outbox_alert_description_fail_network),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    /**
     * A sync brought new mail into the mailbox of the intent's mailboxId (of its accountId): its
     * new-mail notification shows the folder's unseen messages. Without them, the new-mail
     * notifications are posted again.
     */
    @Override
    public void updateNotification(Context context, Intent intent) {
        long accountId = intent.getLongExtra("accountId", -1);
        long mailboxId = intent.getLongExtra("mailboxId", -1);
        if (accountId == -1 || mailboxId == -1) {
            NotificationUtils.resendNotifications(context, false, null, null);
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor accounts = resolver.query(EmailProvider.uiUri("uiaccount", accountId),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null);
                Cursor folders = resolver.query(EmailProvider.uiUri("uifolder", mailboxId),
                        UIProvider.FOLDERS_PROJECTION, null, null, null)) {
            if (accounts != null && accounts.moveToFirst() && folders != null
                    && folders.moveToFirst()) {
                Folder folder = new Folder(folders);
                NotificationUtils.setNewEmailIndicator(context, folder.unreadCount,
                        folder.unseenCount, new Account(accounts), folder, true);
            }
        }
    }
}
