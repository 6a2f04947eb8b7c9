/*
 * Base class for the battery workers. Its helpers rewrite an Android account's periodic syncs for
 * the "com.android.email.provider" authority through ContentResolver. Subclasses build the Android
 * Account from the mail address and the protocol's account type. They then clear that account's
 * periodic syncs and add one with an interval in seconds.
 */
package com.norvavio.mail.work.optimize.battery;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.email.sdk.provider.Account2;
import com.email.sdk.service.MailServiceProxy;

public abstract class PowerSavingWorker extends Worker {

    /**
     * 14400 is 4 × 3600 seconds, the same 4 hours as the 240-minute limit in isIntervalTooLong.
     */
    private final long defaultInterval = 14400L; // 4 hours in seconds

    public PowerSavingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * 判断同步时间间隔是否太长
     */
    public boolean isIntervalTooLong(int interval) {
        // The interval is in minutes: 240 is not too long, 241 is.
        return interval > 240L;
    }

    /**
     * 将账户同步重置为默认 4 小时同步间隔
     */
    public void resetToDefaultInterval(Account2 account,MailServiceProxy.AccountInfo2 target) {
        Account androidAccount = new Account(
                account.getEmailAddress(),
                target.getAccountType()
        );

        // 先移除所有已有同步间隔
        removeDefaultPeriodicSyncs(androidAccount);

        // 添加默认 4 小时间隔
        addPeriodicSync(androidAccount, defaultInterval);
    }

    public void removeDefaultPeriodicSyncs(Account account) {
        removePeriodicSyncsForAuthority(account, "com.android.email.provider");
    }

    /**
     * 移除指定账户和权限的所有同步间隔
     */
    public void removePeriodicSyncsForAuthority(Account account, String authority) {
        // ContentResolver identifies each periodic sync by its extras, so passing them back
        // removes every sync of this authority, whatever its period.
        for (PeriodicSync sync : ContentResolver.getPeriodicSyncs(account, authority)) {
            ContentResolver.removePeriodicSync(account, authority, sync.extras);
        }
    }

    /**
     * 为账户添加指定的同步间隔
     */
    public void addPeriodicSync(Account androidAccount, long intervalSeconds) {
        Bundle extras = new Bundle();
        // Every sync added here carries lower_sync_key=true. Adding again with the same account,
        // authority and extras updates the existing period instead of making a second sync.
        extras.putBoolean("lower_sync_key", true);
        ContentResolver.addPeriodicSync(androidAccount, "com.android.email.provider", extras, intervalSeconds);
    }

}
