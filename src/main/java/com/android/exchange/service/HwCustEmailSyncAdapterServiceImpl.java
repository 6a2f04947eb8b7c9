/*
 * Decides whether an email sync should be stopped because the device is roaming, and is active
 * only when a system property enables manual sync in roaming. Syncs flagged as pull-to-refresh
 * done, or aimed at a single type-4 mailbox, always proceed. When the active network is roaming,
 * it starts a job service in the email package and triggers periodic sync for all accounts. The
 * account's manual-sync-in-roaming flag then decides the result.
 */
package com.android.exchange.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustEmailSyncAdapterServiceImpl extends HwCustEmailSyncAdapterService {
    private static final String EMAIL_PACKAGE_NAME = "com.android.email";
    private static final String EMAIL_SERVICE_FOR_NON_ROAMING_SCHEDULER = "com.huawei.email.service.StartRoamingJobService";
    private static final String TAG = "HwCustEmailSyncAdapterServiceImpl";
    /**
     * Read once at class load; only "true" turns the roaming check on.
     */
    private static boolean SUPPORT_MANUAL_IN_ROAMING_POLICY = "true".equals((String) HwUtility.operateSystemPropertiesString("ro.config.email_manual_roam", "false", "get"));

    public static boolean isSupportManualSyncInRoaming() {
        return SUPPORT_MANUAL_IN_ROAMING_POLICY;
    }

    @Override
    public boolean shouldStopSync(Context context, Bundle extras, Account account) {
        if (!isSupportManualSyncInRoaming() || context == null || extras == null) {
            return false;
        }
        boolean isPullToRefreshDone = extras.getBoolean("__pullToRefreshDone__", false);
        boolean isOutboxSync = false;
        long[] mailboxes = Mailbox.getMailboxIdsFromBundle(extras);
        // Counts only when the bundle names exactly one mailbox and that mailbox's type is 4.
        if (mailboxes != null && 1 == mailboxes.length && 4 == Mailbox.getMailboxType(context, mailboxes[0])) {
            isOutboxSync = true;
        }
        LogUtils.i(TAG, "shouldStopSync isPullToRefreshDone=" + isPullToRefreshDone + " isOutboxSync" + isOutboxSync);
        if (isPullToRefreshDone || isOutboxSync) {
            return false;
        }
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // No active network, or one that is not roaming, never stops the sync.
        if (info == null || !info.isRoaming()) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(EMAIL_PACKAGE_NAME, EMAIL_SERVICE_FOR_NON_ROAMING_SCHEDULER));
        context.startService(intent);
        LogUtils.i(TAG, "shouldStopSync: device in roaming. stopping sync schedulers");
        HwUtils.triggerPeriodSyncForAllAccounts(context);
        // With no account the side effects above still happen, but the sync is not stopped.
        if (account != null) {
            return account.getIsManualSyncInRoaming();
        }
        return false;
    }
}
