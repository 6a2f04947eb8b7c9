package com.android.email.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.email.EmailApplication;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.MailActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The new-mail notifications: one per folder with unseen messages, titled with the account and
 * counting the folder's unseen messages. A tap opens the mail screen on the account (its inbox), and on
 * the message when it is the only unseen one. The shown ones are kept so they can be posted again
 * (after a restart or a locale change) and cleared.
 */
public final class NotificationUtils {

    private static final String CHANNEL_ID = "new_mail";

    /** The posted notifications by folder uri. */
    private static final Map<Uri, Shown> SHOWN = new LinkedHashMap<>();

    private NotificationUtils() {
    }

    /** A contact's picture for a notification. */
    public static class ContactIconInfo {
        public Bitmap icon;
        public Bitmap wearableIcon;
    }

    private static final class Shown {
        final Account account;
        final Folder folder;
        final int unseenCount;

        Shown(Account account, Folder folder, int unseenCount) {
            this.account = account;
            this.folder = folder;
            this.unseenCount = unseenCount;
        }
    }

    /** Shows the folder's notification while it has unseen messages, and removes it after. */
    public static void setNewEmailIndicator(Context context, int unreadCount, int unseenCount,
            Account account, Folder folder, boolean getAttention) {
        if (unseenCount <= 0) {
            clearNotifications(context, account, folder, false);
            return;
        }
        synchronized (SHOWN) {
            SHOWN.put(folder.folderUri.uri, new Shown(account, folder, unseenCount));
        }
        post(context, account, folder, unseenCount);
    }

    /** Removes the notifications of the folder, or of all the account's folders without one. */
    public static void clearNotifications(Context context, Account account, Folder folder,
            boolean markSeen) {
        for (Shown shown : matching(account == null ? null : account.uri,
                folder == null ? null : folder.folderUri.uri)) {
            synchronized (SHOWN) {
                SHOWN.remove(shown.folder.folderUri.uri);
            }
            manager(context).cancel(shown.folder.folderUri.toString(), 0);
        }
    }

    /** The WPS SDK's account and folder rows: the notifications shown under their uris, as for the program's rows. */
    public static void clearNotifications(Context context, com.email.sdk.api.Account2 account,
            com.email.sdk.api.Folder2 folder, boolean markSeen) {
        for (Shown shown : matching(account == null ? null : Uri.parse(String.valueOf(account.getUri())),
                folder == null ? null : Uri.parse(String.valueOf(folder.getFolderUri())))) {
            synchronized (SHOWN) {
                SHOWN.remove(shown.folder.folderUri.uri);
            }
            manager(context).cancel(shown.folder.folderUri.toString(), 0);
        }
    }

    /** Removes the notifications of all the folders of the account with this uri. */
    public static void clearNotifications(Context context, Uri accountUri) {
        for (Shown shown : matching(accountUri, null)) {
            synchronized (SHOWN) {
                SHOWN.remove(shown.folder.folderUri.uri);
            }
            manager(context).cancel(shown.folder.folderUri.toString(), 0);
        }
    }

    /** Posts again the notifications of the account and folder (any when null). */
    public static void resendNotifications(Context context, boolean cancelExisting, Uri accountUri,
            FolderUri folderUri) {
        for (Shown shown : matching(accountUri, folderUri == null ? null : folderUri.uri)) {
            if (cancelExisting) {
                manager(context).cancel(shown.folder.folderUri.toString(), 0);
            }
            post(context, shown.account, shown.folder, shown.unseenCount);
        }
    }

    /** Posts again the notifications, among them the one that shows the conversation. */
    public static void resendConversationNotification(Context context, Uri conversationUri) {
        resendNotifications(context, false, null, null);
    }

    /** The texts follow the locale, so every notification is posted again. */
    public static void onLocaleChanged(Context context) {
        resendNotifications(context, true, null, null);
    }

    /**
     * The VIPs' status-bar setting changed (the Huawei VIP notification page): the shown notifications are posted
     * again, so that each follows the settings as they now are.
     */
    public static void onVipStatusBarChanged(Context context, boolean showInStatusBar) {
        resendNotifications(context, true, null, null);
    }

    /** Removes every new-mail notification. */
    public static void cancelAll() {
        Context context = EmailApplication.getApplication();
        for (Shown shown : matching(null, null)) {
            manager(context).cancel(shown.folder.folderUri.toString(), 0);
        }
        synchronized (SHOWN) {
            SHOWN.clear();
        }
    }

    private static List<Shown> matching(Uri accountUri, Uri folderUri) {
        List<Shown> result = new ArrayList<>();
        synchronized (SHOWN) {
            for (Shown shown : SHOWN.values()) {
                if ((accountUri == null || accountUri.equals(shown.account.uri))
                        && (folderUri == null || folderUri.equals(shown.folder.folderUri.uri))) {
                    result.add(shown);
                }
            }
        }
        return result;
    }

    /** Puts the notification on a channel of the given importance, made on first use. */
    public static void setNotificationChannel(Notification.Builder builder, int importance,
            Context context) {
        String id = CHANNEL_ID + "_" + importance;
        NotificationManager manager = manager(context);
        if (manager.getNotificationChannel(id) == null) {
            manager.createNotificationChannel(new NotificationChannel(id,
                    context.getString(com.android.email.R.string.label_notification_ticker),
                    importance));
        }
        builder.setChannelId(id);
    }

    private static NotificationManager manager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    /** The manager, with the notification channel made first if it doesn't exist yet. */
    private static NotificationManager managerWithChannel(Context context) {
        NotificationManager manager = manager(context);
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(com.android.email.R.string.label_notification_ticker),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    private static void post(Context context, Account account, Folder folder, int unseenCount) {
        NotificationManager manager = managerWithChannel(context);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(account.getEmailAddress())
                .setContentText(folder.name + " (" + unseenCount + ")")
                .setNumber(unseenCount)
                .setContentIntent(PendingIntent.getActivity(context, (int) folder.id,
                        viewIntent(context, account, folder, unseenCount),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(folder.folderUri.toString(), 0, notification);
    }

    /** MailActivity's extras: the account, and the conversation to open once its inbox shows. */
    private static Intent viewIntent(Context context, Account account, Folder folder,
            int unseenCount) {
        Intent intent = new Intent(context, MailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("account", account);
        if (unseenCount == 1) {
            try (Cursor cursor = context.getContentResolver().query(folder.conversationListUri,
                    UIProvider.CONVERSATION_PROJECTION, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    Conversation conversation = new Conversation(cursor);
                    if (!conversation.read) {
                        intent.putExtra("conversation", conversation);
                        break;
                    }
                }
            }
        }
        return intent;
    }

    /** The notification channels other than new mail's. */
    public static final class MailNotificationChannel {
        private static final String MDM_CHANNEL_ID = "email_mdm_channel_id";

        private MailNotificationChannel() {
        }

        /** The channel of the device management's notices (accounts it adds), made once. */
        public static void initMDMChannel(Context context, boolean showBadge) {
            NotificationManager manager = manager(context);
            if (manager.getNotificationChannel(MDM_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(MDM_CHANNEL_ID,
                        context.getString(com.android.email.R.string.add_account_notification_2),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(showBadge);
                manager.createNotificationChannel(channel);
            }
        }
    }

    /** A notification of the channel, with the program's mail icon. */
    public static androidx.core.app.NotificationCompat.Builder getNotificationBuild(Context context,
            String channelId, boolean onlyAlertOnce) {
        return new androidx.core.app.NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setOnlyAlertOnce(onlyAlertOnce);
    }

    /**
     * The notification of a message being sent (Exchange's sending progress fills in its text and
     * progress): ongoing while the message is sent.
     */
    public static androidx.core.app.NotificationCompat.Builder createMessageSendingNotification(
            Context context, long accountId, long messageId, boolean isEas) {
        managerWithChannel(context);
        return getNotificationBuild(context, CHANNEL_ID, true).setOngoing(true);
    }

    /** A new send of the account begins: its earlier send-failed notices are removed. */
    public static void resetSentFailedReportsLocked(Context context, long accountId) {
        com.android.email.EmailNotificationController.getInstance(context)
                .cancelSendFailedNotifications(accountId);
    }

    /** Tells the user that the account's outgoing messages could not be sent, with the failure's text. */
    public static void notifyFailedMessages(Context context, long accountId,
            com.android.emailcommon.mail.MessagingException exception) {
        com.android.email.NotificationController controller =
                com.android.email.NotificationControllerCreatorHolder.getNotificationController(context);
        if (controller != null) {
            controller.showSendFailedNotification(accountId, -1, exception.getMessage());
        }
    }

    /** The account's mail could not be sent: the program's send-failed notice with the failure's title (final or not, the same notice). */
    public static void displaySentFailIndicator(Context context, long accountId, String title,
            boolean isFinal) {
        com.android.email.NotificationController controller =
                com.android.email.NotificationControllerCreatorHolder.getNotificationController(context);
        if (controller != null) {
            controller.showSendFailedNotification(accountId, -1, title);
        }
    }

    /** The message is still where it was when its send was checked: it was not sent. */
    public static void notifySendResult(Context context, long accountId,
            com.email.sdk.provider.EmailContent.EmailMessage message) {
        com.android.email.NotificationController controller =
                com.android.email.NotificationControllerCreatorHolder.getNotificationController(context);
        if (controller != null) {
            controller.showSendFailedNotification(accountId, message.getId(),
                    context.getString(com.android.email.R.string.outbox_alert_title_sent_failed));
        }
    }
}
