package com.android.email.service;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.android.email.NotificationController;
import com.android.email.NotificationControllerCreatorHolder;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.io.PrintWriter;

/**
 * The Samsung and Amazon builds' mail scheduling service: their screens and syncs ask it to sync
 * an account, to schedule the accounts' periodic syncs, to put accounts into the AccountManager
 * and to show or clear new-mail notifications. Each request goes on to the program's own paths:
 * the sync manager (whose adapters run ImapService, Pop3Service and Exchange), the account
 * manager entries EmailServiceUtils makes, and the program's notification controller.
 */
public class MailService extends Service {

    private static final String TAG = "MailService";

    /** The last requests, for the debug dumps. */
    private static final int STATUS_LINES = 20;
    private static final String[] sStatus = new String[STATUS_LINES];
    private static int sStatusNext;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reschedule(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static synchronized void status(String format, Object... args) {
        String line = String.format(format, args);
        sStatus[sStatusNext] = line;
        sStatusNext = (sStatusNext + 1) % STATUS_LINES;
        LogUtils.info(TAG, "%s", line);
    }

    private static android.accounts.Account amAccount(Context context, Account account) {
        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        return info == null ? null
                : new android.accounts.Account(account.mEmailAddress, info.accountType);
    }

    /** Syncs the account's inbox now. */
    public static void actionSyncOneAccount(Context context, long accountId) {
        Account account = Account.restoreAccountWithId(context, accountId);
        android.accounts.Account amAccount = account == null ? null : amAccount(context, account);
        if (amAccount == null) {
            return;
        }
        long inbox = Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_INBOX);
        Bundle extras = Mailbox.createSyncBundle(inbox);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(amAccount, EmailContent.AUTHORITY, extras);
        status("sync of account #%d", accountId);
    }

    /** Schedules the accounts' periodic syncs again, on the service's thread. */
    public static void actionReschedule(Context context) {
        reschedule(context);
    }

    /** Whether an account syncs on a schedule (its sync interval is set). */
    public static boolean isSyncNeeded(Context context) {
        try (Cursor c = context.getContentResolver().query(Account.CONTENT_URI,
                new String[] {Account.SYNC_INTERVAL}, Account.SYNC_INTERVAL + ">0", null, null)) {
            return c != null && c.moveToFirst();
        }
    }

    /**
     * Gives each account's AccountManager entry a periodic sync of its sync interval (minutes);
     * an account without one (push or manual) gets none.
     */
    public static void reschedule(Context context) {
        try (Cursor c = context.getContentResolver().query(Account.CONTENT_URI,
                EmailContent.ID_PROJECTION, null, null, null)) {
            while (c != null && c.moveToNext()) {
                Account account = Account.restoreAccountWithId(context, c.getLong(0));
                android.accounts.Account amAccount =
                        account == null ? null : amAccount(context, account);
                if (amAccount == null) {
                    continue;
                }
                if (account.mSyncInterval > 0) {
                    ContentResolver.addPeriodicSync(amAccount, EmailContent.AUTHORITY,
                            Bundle.EMPTY, account.mSyncInterval * 60L);
                } else {
                    ContentResolver.removePeriodicSync(amAccount, EmailContent.AUTHORITY,
                            Bundle.EMPTY);
                }
            }
        }
        status("rescheduled");
    }

    public static AccountManagerFuture<Bundle> setupAccountManagerAccount(Context context,
            Account account, boolean email, boolean calendar, boolean contacts,
            AccountManagerCallback<Bundle> callback) {
        return EmailServiceUtils.setupAccountManagerAccount(context, account, email, calendar,
                contacts, callback);
    }

    /**
     * As above, with the sync of tasks asked too: the program's services sync no tasks, so the
     * account's entry has mail, calendar and contacts only.
     */
    public static AccountManagerFuture<Bundle> setupAccountManagerAccount(Context context,
            Account account, boolean email, boolean calendar, boolean contacts, boolean tasks,
            AccountManagerCallback<Bundle> callback) {
        return setupAccountManagerAccount(context, account, email, calendar, contacts, callback);
    }

    /**
     * Adds the LDAP directory of the name (UserName@server) to the AccountManager, with its password,
     * where an authenticator of the directories' type is registered: this program registers none, so
     * its directories are kept in the provider only.
     */
    public static void setupAccountManagerAccount4LDAP(Context context, String accountName, String password) {
        AccountManager manager = AccountManager.get(context);
        for (android.accounts.AuthenticatorDescription type : manager.getAuthenticatorTypes()) {
            if ("com.android.ldap".equals(type.type) && context.getPackageName().equals(type.packageName)) {
                manager.addAccountExplicitly(new android.accounts.Account(accountName, type.type), password, null);
                return;
            }
        }
    }

    /** Removes the LDAP directory account of the name from the AccountManager. */
    public static void removeAccountManagerAccount4LDAP(Context context, String accountName) {
        AccountManager manager = AccountManager.get(context);
        for (android.accounts.Account amAccount : manager.getAccounts()) {
            if (amAccount.name.equals(accountName) && amAccount.type.endsWith(".ldap")) {
                manager.removeAccountExplicitly(amAccount);
            }
        }
    }

    private static NotificationController notifications(Context context) {
        return NotificationControllerCreatorHolder.getNotificationController(context);
    }

    /** Updates the new-mail notification of the account's mailbox (-1: its inbox). */
    public static void actionNotifyNewMessages(Context context, long accountId, long mailboxId) {
        NotificationController controller = notifications(context);
        if (controller == null) {
            return;
        }
        if (mailboxId == -1) {
            mailboxId = Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_INBOX);
        }
        controller.updateNotification(context,
                new Intent(EmailServiceUtils.ACTION_UPDATE_NOTIFICATION)
                        .putExtra("accountId", accountId).putExtra("mailboxId", mailboxId));
    }

    /**
     * The user saw the account's new mail (-1: every account's). The program's notification
     * controller keeps its own counts, so this is only recorded.
     */
    public static void resetNewMessageCount(Context context, long accountId) {
        status("new messages seen on account #%d", accountId);
    }

    /** Messages read on another device (Sync&Connect): their notification goes, or stays. */
    public static void actionNotifyCancelMessageOtherDevice(Context context, int notificationId,
            boolean cancel) {
        if (cancel) {
            context.getSystemService(NotificationManager.class).cancel(notificationId);
        }
        status("other device: notification %d %s", notificationId, cancel ? "cancelled" : "kept");
    }

    /** New messages that another device (Sync&Connect) reports: their notification is updated. */
    public static void actionNotifyNewMessageOtherDevice(Context context, int[] messageIds,
            int notificationId, boolean show) {
        status("other device: %d new messages, notification %d", messageIds.length,
                notificationId);
        if (!show || messageIds.length == 0) {
            return;
        }
        EmailContent.Message message =
                EmailContent.Message.restoreMessageWithId(context, messageIds[0]);
        if (message != null) {
            actionNotifyNewMessages(context, message.mAccountKey, message.mMailboxKey);
        }
    }

    /** The home screen's unread badge follows the notifications; nothing more to update. */
    public static void updateBadgeProvider(Context context) {
        status("badge update");
    }

    public static void dumpStatus() {
        for (String line : lines()) {
            LogUtils.info(TAG, "%s", line);
        }
    }

    public static void dumpStatus(PrintWriter writer) {
        writer.println("MailService");
        for (String line : lines()) {
            writer.println("  " + line);
        }
    }

    private static synchronized java.util.List<String> lines() {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < STATUS_LINES; i++) {
            String line = sStatus[(sStatusNext + i) % STATUS_LINES];
            if (line != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
