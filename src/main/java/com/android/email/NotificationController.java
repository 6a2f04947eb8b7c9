package com.android.email;

import android.content.Context;
import android.content.Intent;

import com.android.email.utils.NotificationUtils;
import com.android.emailcommon.provider.EmailContent;

/**
 * Shows the program's notifications other than new mail: failed sends, forwards whose attachments
 * could not be downloaded, and updates asked for by intent. NotificationControllerCreatorHolder hands out the program's one.
 */
public interface NotificationController {

    void showSendFailedNotification(long accountId, long messageId, String message);

    /** The attachment of a forwarded message could not be downloaded, so the forward is not sent. */
    void showForwardFailedNotification(EmailContent.Attachment attachment);

    void updateNotification(Context context, Intent intent);

    /** The account's login failed (its password changed): one notification per account says so. */
    void showLoginFailedNotification(long accountId);

    /** An attachment the user asked for (by its file name) could not be downloaded. */
    void showAttachmentDownloadFailedNotification(String fileName, long accountId);

    /** Takes back the account's attachment download failure notice; a controller that posts none has none. */
    default void cancelAttachmentDownloadFailedNotification(long accountId) {
    }

    void cancelLoginFailedNotification(long accountId);

    /** The account's server asks for security settings (its policy) the user has to accept. */
    void showSecurityNeededNotification(com.android.emailcommon.provider.Account account);

    /**
     * The progress of the attachments loaded for a message of the account (the source): the one
     * loading (its file name, when given) is the current of the total, at progress of max.
     */
    void showAttachmentDownloadProgress(long accountId, String sourceName, String fileName, int progress,
            int max, boolean ongoing, int current, int total);

    /** A job without a screen (functionName) lacks a permission of the type (PermissionUtil's codes). */
    void showRuntimePermissionBackgroundNotification(boolean isExchange, int permissionType,
            String functionName);

    /** Forgets the message's failed send: the program keeps no record of failed sends, so there is none to forget. */
    default void removeFailNotiPref(long accountId, long messageId) {
    }

    /** Removes the new-mail notifications (NotificationUtils shows them). */
    default void cancelMessageNotifications() {
        NotificationUtils.cancelAll();
    }

    /** A message went to the outbox: the program posts no notification while mail is sent (only its failure), so there is none to update. */
    default void updateSendingNotification() {
    }

    /** Removes the password-expiry notifications; the program posts none, so there is none to remove. */
    default void cancelPasswordExpirationNotifications() {
    }

    /**
     * Exchange's own send of a message succeeded (extra_account_id, extra_massge_subject): the
     * program posts no notice of sent mail, so there is nothing to show.
     */
    static void notifySentSucceedFromExchange(Context context, android.os.Bundle bundle) {
    }

    /** Exchange's own send of the account's mail failed (extra_account_id): the send-failed notice. */
    static void notifySentFailedFromExchange(Context context, android.os.Bundle bundle) {
        getInstance(context).showSendFailedNotification(bundle.getLong("extra_account_id", -1), -1,
                context.getString(com.android.email.R.string.outbox_alert_title_sent_failed));
    }

    /** Exchange changed messages of the account (extra_account_id): its notifications are posted again. */
    static void notifyMessageChangedfromExchange(Context context, android.os.Bundle bundle) {
        NotificationUtils.resendNotifications(context, false, com.android.email.provider.EmailProvider
                .uiUri("uiaccount", bundle.getLong("extra_account_id", -1)), null);
    }

    /** The program's controller (EmailNotificationController), in the form the other builds' classes ask for it. */
    static NotificationController getInstance(Context context) {
        return EmailNotificationController.getInstance(context);
    }

    /**
     * Starts or stops the new-mail notifications. The program's controller posts them when a sync
     * reports new mail (updateNotification), so it has no watch of its own to start or stop.
     */
    default void watchForMessages(boolean enabled) {
    }

    /** Removes the new-mail notifications of the account (a list of its mail is shown). */
    /** Takes away every notification of the account: its messages' and its login failure's. */
    default void cancelAllNotifications(long accountId) {
        cancelForAccount(accountId);
        cancelLoginFailedNotification(accountId);
    }

    default void cancelForAccount(long accountId) {
        NotificationUtils.clearNotifications(com.android.email.EmailApplication.getApplication(),
                com.android.email.provider.EmailProvider.uiUri("uiaccount", accountId));
    }

    /** The Meizu list's form for its mailbox: the program's new-mail notifications are the account's. */
    default void cancelForMailbox(long accountId) {
        cancelForAccount(accountId);
    }

    /** As cancelForMailbox, for the controller of the context. */
    static void clearForMailbox(Context context, long accountId) {
        getInstance(context).cancelForMailbox(accountId);
    }

    /** Removes the notices of an account being deleted (its failed login). */
    static void cancelAccountNotification(Context context, android.accounts.Account amAccount,
            long accountId) {
        getInstance(context).cancelLoginFailedNotification(accountId);
    }

    /**
     * The reminder the user set on a message (MessageCardView's remind delay): after the delay, while the program
     * runs, a notification shows the message's subject.
     */
    static void scheduleRemindMail(Context context, long delayMillis, long messageId) {
        final Context app = context.getApplicationContext();
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(app, messageId);
            if (message == null) {
                return;
            }
            android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
            if (manager.getNotificationChannel("remind") == null) {
                manager.createNotificationChannel(new android.app.NotificationChannel("remind",
                        app.getString(R.string.remind_mail_later), android.app.NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify("remind", (int) messageId, new android.app.Notification.Builder(app, "remind")
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(app.getString(R.string.remind_mail_later))
                    .setContentText(message.mSubject)
                    .setAutoCancel(true)
                    .build());
            app.sendBroadcast(new Intent("com.android.email.NotificationController.ACTION_REMIND_MAIL_LATER")
                    .setPackage(app.getPackageName()).putExtra("messageId", messageId));
        }, Math.max(0L, delayMillis));
    }

    /*
     * The Samsung builds' notices: a Sync&Connect account added or removed from its web portal,
     * its password to give again, and the certificate key store's upgrade. They go to the
     * platform's notification manager under the ids those builds use.
     */
    /** The key store upgrade's notice. */
    int KEYSTORE_UPGRADE_NOTIFICATION_ID = 0x70000000;
    /** The Sync&Connect notices: one an account, above this base. */
    int SNC_NOTIFICATION_BASE = 0x50000000;

    static int getSncNotificationId(long accountId) {
        return SNC_NOTIFICATION_BASE + (int) accountId;
    }

    default void postAccountNotification(com.android.emailcommon.provider.Account account,
            String ticker, String contentTitle, String contentText, Intent intent,
            int notificationId) {
        postSncNotification(ticker, contentTitle, contentText, intent, notificationId);
    }

    default void postDeleteAccountNotification(int accountType, String ticker,
            String contentTitle, String contentText, Intent intent, int notificationId) {
        postSncNotification(ticker, contentTitle, contentText, intent, notificationId);
    }

    default void postSncPasswordUpdateNotification(String ticker, String contentTitle,
            String contentText, Intent intent, int notificationId) {
        postSncNotification(ticker, contentTitle, contentText, intent, notificationId);
    }

    /** Posts a notice that opens the intent's screen when tapped. */
    static void postSncNotification(String ticker, String contentTitle,
            String contentText, Intent intent, int notificationId) {
        Context app = EmailApplication.getAppContext();
        android.app.NotificationManager manager =
                app.getSystemService(android.app.NotificationManager.class);
        if (manager.getNotificationChannel("account") == null) {
            manager.createNotificationChannel(new android.app.NotificationChannel("account",
                    ticker, android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification.Builder builder = new android.app.Notification.Builder(app,
                "account")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(android.app.PendingIntent.getActivity(app, notificationId,
                    intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT
                            | android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(notificationId, builder.build());
    }

    /**
     * The device administrator's certificate waits for a screen lock (the key store needs one):
     * a notice that opens the program.
     */
    default void showSetLockScreen() {
        Context app = EmailApplication.getAppContext();
        postSncNotification(app.getString(R.string.mdmcert_req_unlock_ticker),
                app.getString(R.string.mdmcert_req_unlock_contenttitle),
                app.getString(R.string.mdmcert_req_unlock_contenttext),
                new Intent(app, com.android.email.login.activity.WelcomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                MDM_LOCK_SCREEN_NOTIFICATION_ID);
    }

    /** The screen lock notice's id. */
    int MDM_LOCK_SCREEN_NOTIFICATION_ID = 0xA0000000;

    default void cancelNotification(int notificationId) {
        EmailApplication.getAppContext().getSystemService(android.app.NotificationManager.class)
                .cancel(notificationId);
    }

    default void removeKeystoreUpgradeNotification() {
        cancelNotification(KEYSTORE_UPGRADE_NOTIFICATION_ID);
    }

    /** The delayed send's countdown notice. */
    int DELAY_SENDING_NOTIFICATION_ID = 0x60000000;

    /** The outbox message of the account is sent in remainedTime seconds, unless cancelled: one notice says so. */
    default void updateDelaySendingNoti(com.android.emailcommon.provider.Account account,
            EmailContent.Message message, long remainedTime) {
        if (account == null || message == null) {
            return;
        }
        Context app = EmailApplication.getAppContext();
        String text = app.getString(R.string.cancel_sending_message_notification_message, remainedTime);
        postSncNotification(text, message.mSubject, text,
                new Intent(app, com.android.email.login.activity.WelcomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                DELAY_SENDING_NOTIFICATION_ID);
    }

    default void removeDelaySendingNoti() {
        cancelNotification(DELAY_SENDING_NOTIFICATION_ID);
    }

    /** The account's login failed its client certificate check: the program's login-failed notice. */
    default void showClientCertErrorNotification(long accountId) {
        showLoginFailedNotification(accountId);
    }

    /** The account's login now passes a client certificate check: the program posts no client-certificate notice, so there is none to cancel. */
    static void cancelClientCertErrorNotification(long accountId) {
    }
}
