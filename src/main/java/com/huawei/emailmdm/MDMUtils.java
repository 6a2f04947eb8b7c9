/*
 * Static helpers for the MDM flow: a null-tolerant string comparison, a length cap, the
 * account-setup notification, a check of the stored MDM login state, and deletion of email
 * accounts. Deletion removes each account from the email provider and from AccountManager, and
 * counts the AccountManager removals in a shared static counter. disableSystemAccountChanged
 * consumes one count per call, so code that handles system account changes can tell a change
 * caused by MDM and skip it. The deletion loop and that check both hold the class lock, so a check
 * waits until a whole deletion batch has finished.
 */
package com.huawei.emailmdm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.provider.EmailProvider;
import com.android.email.utils.NotificationUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.IOException;
import java.util.LinkedList;

public class MDMUtils {

    private static String TAG = "HwEmailMDM->MDMUtils->";

    /**
     * Number of AccountManager account removals done by MDM that system account change
     * handling should ignore.
     */
    private static int sDeleteAccountCounter = 0;

    /**
     * equals method to check string two object.
     *
     * @param str1
     * @param str2
     * @return true:str1 equals str2
     */
    public static boolean equals(String str1, String str2) {
        // Treats null and empty as the same value: equals(null, "") and equals("", null) return
        // true through the last check, while equals(null, "a") returns false.
        if (str1 == null && str2 == null) {
            return true;
        }

        if ((str1 != null && str2 != null) && str1.equals(str2)) {
            return true;
        }

        return (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2));
    }

    /**
     * show the add account notification.
     * @param context context
     * @param count account count
     */
    public static void sendNotification(Context context, int count) {
        Intent i = new Intent(context, MdmAccountSettingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("from_notification", true);
        PendingIntent pdigIntent;
        // Request code -1 with FLAG_UPDATE_CURRENT reuses the same pending intent on later calls
        // and refreshes its extras instead of creating a new one.
        pdigIntent = PendingIntent.getActivity(context, -1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        String subject;

        // A count of 0 or 1 both take the single-account title.
        if (count > 1) {
            subject = context.getString(R.string.notification_account_add_title_more);// shown for several accounts
        } else {
            subject = context.getString(R.string.add_account_notification_2);// shown for a single account
        }
        // The MDM channel is set up before the builder is created for that channel id.
        NotificationUtils.MailNotificationChannel.initMDMChannel(
                context, true);
        NotificationCompat.Builder builder = NotificationUtils.getNotificationBuild(context,
                "email_mdm_channel_id", false);
        builder.setContentTitle(subject)
                .setContentText(context.getString(R.string.new_mail_notifications_ticker))
                .setContentIntent(pdigIntent).setNumber(0)
                .setSmallIcon(R.drawable.stat_notify_email_generic).setWhen(System.currentTimeMillis())
                .setTicker("addAccount").setAutoCancel(true).setOngoing(false);

        int defaultToast = NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_VIBRATE;
        builder.setDefaults(defaultToast);
        NotificationManager sNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // never show as heads-up
        notification.extras.putInt("headsup", 0);
        // Posting with the fixed tag and id 10 replaces any earlier MDM notification rather than
        // adding a second one.
        sNotificationManager.notify("mdm_notification", 10, notification);
    }

    /**
     * remove AccountManager account.AccountManager is not suggest use main thread call remove.
     *
     * @param account the account which need delete
     */
    private static void removeAccountManagerAccount(Account account) {
        LogUtils.d(TAG, "removeAccountManagerAccount->deleting from AccountManager start.");
        if (account == null) {
            LogUtils.w(TAG, "removeAccountManagerAccount->account is null,return!");
            return;
        }
        AccountManagerFuture<Boolean> blockingResult;
        AccountManager accounManager = AccountManager.get(EmailApplication.getApplication());
        // getResult below blocks until the removal finishes, so this must run off the main thread.
        blockingResult = accounManager.removeAccount(account, null, null);
        boolean removed = false;
        try {
            removed = Boolean.TRUE.equals(blockingResult.getResult());
            if (!removed) {
                LogUtils.w(TAG, "removeAccountManagerAccount->not removed");
            }
        } catch (OperationCanceledException e) {
            LogUtils.w(TAG, "removeAccountManagerAccount->OperationCanceledException");
        } catch (AuthenticatorException e) {
            LogUtils.w(TAG, "removeAccountManagerAccount->AuthenticatorException");
        } catch (IOException e) {
            LogUtils.w(TAG, "removeAccountManagerAccount->IOException");
        }
        // The caller counted this removal before it happened, expecting a system account change to
        // consume the count; when removal fails or throws, no such change follows, so the count is
        // taken back.
        if (!removed) {
            sDeleteAccountCounter--;
        }
    }

    /**
     * judge process whether should ignore system accounts changed.
     * @return true if system accounts change is operator by mdm.
     */
    public static boolean disableSystemAccountChanged() {
        synchronized (MDMUtils.class) {
            LogUtils.i(TAG, "disableSystemAccountChanged->sDeleteAccountCounter: " +
                    sDeleteAccountCounter);
            // Each call uses up one pending removal: after a batch of two removals, the first two
            // calls return true and the third returns false.
            if (sDeleteAccountCounter > 0) {
                sDeleteAccountCounter--;
                return true;
            }
            return false;
        }
    }

    /**
     *  delete accounts without killing the process
     * @param accounts email accounts
     * @param context context
     * @param isEas true if the accounts are Exchange accounts
     */
    public static void deleteAccountWithoutKillProcess(
            LinkedList<com.android.emailcommon.provider.Account> accounts,
             Context context, boolean isEas) {
        synchronized (MDMUtils.class) {
            // Starting at zero drops any counts left over from an earlier batch that were never
            // consumed.
            sDeleteAccountCounter = 0;
            int size = accounts.size();
            for (int i = 0; i < size; i++) {
                com.android.emailcommon.provider.Account account = accounts.get(i);
                Account accountManagerAccount = getAccountManagerAccount(account,
                        isEas);
                /* Delete MDM account Notification */
                NotificationController.cancelAccountNotification(context, accountManagerAccount,
                        account.getId());
                /* Delete existing MDM account */
                deleteEmailProviderAccount(context.getContentResolver(), account);

                // The count is raised before the removal so that a change callback already sees
                // it; a null account is neither counted nor removed.
                if (accountManagerAccount != null) {
                    sDeleteAccountCounter++;
                    LogUtils.i(TAG, "add sDeleteAccountCounter: " + sDeleteAccountCounter);
                }
                /* Delete the MDM account from AccountManager */
                removeAccountManagerAccount(accountManagerAccount);
            }
        }
    }

    /**
     * delete an account from the email provider without exiting.
     * @param resolver content resolver
     * @param account the account to delete
     */
    private static void deleteEmailProviderAccount(ContentResolver resolver,
            com.android.emailcommon.provider.Account account) {
        if (account == null || resolver == null) {
            LogUtils.w(TAG, "deleteEmailProviderAccount->account is null!");
            return;
        }
        Uri deleteUri = EmailProvider.uiUri("uiaccount", account.mId);

        Uri.Builder uriBuilder = deleteUri.buildUpon();
        // The query parameter exit=false is appended to the account URI before the provider
        // delete, which runs synchronously; its duration is logged.
        uriBuilder.appendQueryParameter("exit", Boolean.FALSE.toString());
        Uri buildUri = uriBuilder.build();
        LogUtils.i(TAG, "deleteEmailProviderAccount->delete account buildUri: " + buildUri);
        long start = System.currentTimeMillis();
        resolver.delete(buildUri, null, null);
        long consuming = System.currentTimeMillis() - start;
        LogUtils.i(TAG, "deleteImapPop3Accounts->resolver.delete an account consuming: "
                + consuming);
    }

    /**
     * obtain account instance from emailcommon.provider account,it maybe null
     * @param account
     * @param isEas
     * @return
     */
    private static Account getAccountManagerAccount(com.android.emailcommon.provider.Account account,
            boolean isEas) {
        if (account == null) {
            LogUtils.w(TAG, "getAccountManagerAccount->account is null!");
            return null;
        }
        LogUtils.i(TAG, "getAccountManagerAccount->account.getEmailAddress(): "
                + HwUtils.convertAddress(account.getEmailAddress()));
        Account accountManagerAccount;
        // The account type string comes from resources and differs for Exchange and for POP/IMAP,
        // and it must match the stored account or the AccountManager removal misses it.
        if (isEas) {
            accountManagerAccount = new Account(account.getEmailAddress(),
                    EmailApplication.getApplication().getString(R.string.account_manager_type_exchange));
        } else {
            accountManagerAccount = new Account(account.getEmailAddress(),
                    EmailApplication.getApplication().getString(R.string.account_manager_type_pop_imap));
        }
        LogUtils.i(TAG, "getAccountManagerAccount->accountManagerAccount: "
                + accountManagerAccount);
        return accountManagerAccount;
    }

    /**
     * get sub string of input with max default length 1024.
     * @param input not need be cut string.
     * @return sub string
     */
    public static String getStringInMaxLenth(String input) {
        if (TextUtils.isEmpty(input)) {
            LogUtils.w(TAG, "getStringInMaxLenth->input string is null.");
            return input;
        }
        // Example: a 1500-character string is cut to its first 1024 characters, while a string of
        // exactly 1024 is returned as is.
        if (input.length() > 1024) {
            return input.substring(0, 1024);
        }
        return input;
    }

    /**
     * whether mdm is logging in the account; false is returned when the account is not stored.
     */
    static boolean isAccountLoginingByMdm(String email, String protocal) {
        Context context = HwUtils.getAppContext();
        SharedPreferences shardPreferences = context.getSharedPreferences(
                "MdmAccounts", Context.MODE_PRIVATE);

        StringBuffer key_code = new StringBuffer(email);
        key_code.append(protocal);
        String value = shardPreferences.getString(key_code.toString(), "");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        LoginRecord record = LoginRecord.fromJson(value, context);
        if (record == null) {
            return false;
        }
        int status = record.getStatus();
        LogUtils.i(TAG, "isAccountLoginingByMdm status =" + status);
        // Only the logging-in state counts; a record in any other state returns false.
        if (status == LoginRecord.LOGINING) {
            return true;
        }
        return false;
    }
}
