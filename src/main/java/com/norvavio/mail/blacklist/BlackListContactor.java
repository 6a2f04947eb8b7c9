/*
 * Schedules and cancels a periodic WorkManager job that runs SpamListService under the unique name
 * "SpamListService". periodicFetch does nothing unless the spam shield preference is on; otherwise
 * it enqueues the job every number days on any connected network. closePeriodicFetch cancels the
 * job by the same name.
 */
package com.norvavio.mail.blacklist;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.velberia.email.Preferences;

import java.util.concurrent.TimeUnit;

public class BlackListContactor {
    public BlackListContactor(){ }

    public void closePeriodicFetch(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(
                "SpamListService");
    }

    public void periodicFetch(int number, Context context) {
        boolean enable = Preferences.getPreferences(context).isSpamShield();
        if (!enable) {
            return;
        }
        // 设置网络，在Wifi和流量情况下都执行任务
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setTriggerContentMaxDelay(1, TimeUnit.MINUTES)
                .build();
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(SpamListService.class, number, TimeUnit.DAYS)
                        .setConstraints(constraints)
                        .build();
        // REPLACE cancels any job already queued under this name, so calling again with a new
        // number replaces the schedule instead of adding a second one.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "SpamListService",
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest);
    }
}
