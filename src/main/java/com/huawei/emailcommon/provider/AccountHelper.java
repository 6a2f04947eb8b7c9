/*
 * Keeps the Android sync framework's periodic syncs for an email account in line with the
 * account's sync interval, and requests one-off syncs. updateAccountSyncInterval applies the
 * interval to the email provider authority through addPeriodicSyncIfNeeded. For Exchange-type
 * accounts it also applies it to the contacts, calendar and, when tasks are enabled, tasks
 * authorities. removePeriodicSync undoes this but keeps periodic email syncs whose extras carry
 * the push-only key, the same key restartPush puts on its one-off push request.
 */
package com.huawei.emailcommon.provider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.List;

/**
 * AccountHelper
 */
public class AccountHelper {

    /**
     * updateAccountSyncInterval
     * @param syncInterval syncInterval
     * @param androidAccount androidAccount
     */
    public static void updateAccountSyncInterval(int syncInterval, Account androidAccount) {
        // A null account is logged and ignored.
        if (androidAccount == null) {
            LogUtils.e("AccountHelper", "updateAccountSyncInterval->android account is null.");
            return;
        }
        addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.android.email.provider");
        // Only accounts of the Exchange account type also get contacts, calendar and tasks syncs.
        if ("com.android.email.exchange".equals(androidAccount.type)) {
            addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.android.contacts");
            addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.android.calendar");

            if (HwUtility.isEnableTask()) {
                addPeriodicSyncIfNeeded(syncInterval, androidAccount,
                        "com.android.providers.calendar.tasks");
            }
        }
    }

    /**
     * Makes the framework hold exactly one periodic sync for this account and authority with the
     * requested period, or none when the interval is zero or negative. An authority that fails
     * HwUtils.isValidAuthority is left untouched, with no removals either.
     */
    private static void addPeriodicSyncIfNeeded(int syncInterval, Account androidAccount, String authority) {
        if (!HwUtils.isValidAuthority(authority)) {
            LogUtils.w("AccountHelper", "addPeriodicSyncIfNeeded->authority is NOT valid, "
                    + "authority:" + authority + " ;account:"
                    + HwUtils.convertAndroidAccountAddress(androidAccount)
                    + "; syncInterval:" + syncInterval);
            return;
        }
        boolean hasSamePeriodSync = false;
        // The interval is in minutes and the framework period is in seconds, so 15 minutes gives
        // 15 * 60 * 1000 / 1000 = 900 seconds.
        long pollFrequency = syncInterval * 60 * 1000L / 1000;

        LogUtils.i("AccountHelper", "addPeriodicSyncIfNeeded->account:"
                + HwUtils.convertAndroidAccountAddress(androidAccount)
                + "; authority:" + authority + "; syncInterval:" + syncInterval);

        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(androidAccount, authority);
        // Removes every sync when the interval is not positive, every sync whose period differs,
        // and every match after the first, so at most one sync with the right period is kept. With
        // syncs of 900, 900 and 1800 seconds and a 15-minute interval, the first is kept and the
        // other two are removed.
        for (PeriodicSync sync : syncs) {
            if (syncInterval <= 0
                    || sync.period != pollFrequency
                    || hasSamePeriodSync == true) {
                LogUtils.i("AccountHelper", "addPeriodicSyncIfNeeded->removePeriodicSync-> sync.period:"
                        + sync.period + "s; account:"
                        + HwUtils.convertAndroidAccountAddress(androidAccount));
                ContentResolver.removePeriodicSync(androidAccount, authority, sync.extras);
            } else {
                LogUtils.i("AccountHelper", "addPeriodicSyncIfNeeded->hasSamePeriodSync.pollFrequency=%s",
                        pollFrequency);
                hasSamePeriodSync = true;
            }
        }

        // A new sync is added only when the interval is positive and no matching sync was kept.
        // Its extras mark it as periodic and tell the sync not to update the UI sync status.
        if (syncInterval > 0 && (!hasSamePeriodSync)) {
            Bundle extras = new Bundle();
            extras.putBoolean("__isPeriodSync__", true);
            extras.putBoolean("__isUpdateUISyncStatus__", false);
            LogUtils.i("AccountHelper", "addPeriodicSyncIfNeeded->addPeriodicSync->requestSync-> pollFrequency:"
                    + pollFrequency + "s; %s, %s, %s.",
                    HwUtils.convertAndroidAccountAddress(androidAccount),authority, extras);
            ContentResolver.addPeriodicSync(androidAccount, authority, extras, pollFrequency);
        }
    }

    /**
     * remove PeriodicSync from account
     * @param androidAccount
     */
    public static void removePeriodicSync(Account androidAccount) {
        // A null account is logged and ignored.
        if (androidAccount == null) {
            LogUtils.e("AccountHelper", "removePeriodicSync->android account is null.");
            return;
        }

        //Email
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(androidAccount, "com.android.email.provider");
        for (PeriodicSync sync : syncs) {
            // Syncs that carry the push-only extra are skipped so push keeps running; every other
            // email provider periodic sync is removed.
            if (sync.extras != null && sync.extras.containsKey("__push_only__")) {
                continue;
            }
            LogUtils.i("AccountHelper", "removePeriodicSync->removePeriodicSync-> sync.period:"
                    + sync.period + "s; account name:" + HwUtils.convertAddress(androidAccount.name));
            ContentResolver.removePeriodicSync(androidAccount, "com.android.email.provider", sync.extras);
        }

        //Contacts
        if ("com.android.email.exchange".equals(androidAccount.type)) {
            HwUtils.removePeriodicSyncs(androidAccount, "com.android.contacts");
            //Calendar
            HwUtils.removePeriodicSyncs(androidAccount, "com.android.calendar");
            //Task
            if (HwUtility.isEnableTask()) {
                HwUtils.removePeriodicSyncs(androidAccount, "com.android.providers.calendar.tasks");
            }
        }
    }

    /**
     * Request a push-only sync for the androidAccount.
     */
    public static void restartPush(Account androidAccount) {
        final String authority = "com.android.email.provider";
        // The push-only flag is what removePeriodicSync checks to spare push syncs. The callback
        // URI and method name go in the extras so the sync can report its status, and the request
        // is marked not to be retried.
        Bundle push_extras = new Bundle();
        push_extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        push_extras.putBoolean("__isUserRequest__", true);
        push_extras.putBoolean("__push_only__", true);
        push_extras.putString("callback_uri", EmailContent.CONTENT_URI.toString());
        push_extras.putString("callback_method", "sync_status");
        push_extras.putBoolean("__isUpdateUISyncStatus__", false);
        ContentResolver.requestSync(androidAccount, authority, push_extras);
        LogUtils.i("AccountHelper", "restartPush->requestSync-> EmailProvider startSync %s, %s, %s",
                HwUtils.convertAddress(androidAccount.name),authority, push_extras.toString());
    }

    /**
     * Request a sync for the account.
     * @param androidAccount
     */
    public static void requestSync(Account androidAccount) {
        // Does nothing for a null account. Otherwise it requests a manual, user-initiated email
        // provider sync that is not retried and does not update the UI sync status.
        if (androidAccount != null) {
            LogUtils.i("AccountHelper", "requestSync");
            Bundle syncExtras = new Bundle();
            syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
            syncExtras.putBoolean("__isUserRequest__", true);
            syncExtras.putBoolean("__isUpdateUISyncStatus__", false);
            ContentResolver.requestSync(androidAccount,"com.android.email.provider", syncExtras);
        }
    }
}
