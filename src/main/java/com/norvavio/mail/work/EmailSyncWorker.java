/*
 * Schedules and runs a periodic WorkManager job that syncs every mail account.
 * schedulePeriodicSync enqueues a single job under a unique name. WorkManager then calls doWork
 * once per period, and doWork syncs all accounts in turn, but only while ReceiveTimeManager
 * reports that upload is disabled.
 */
package com.norvavio.mail.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.email.sdk.provider.Account2;
import com.email.sdk.utility.AccountSyncHelper;
import com.velberia.email.EmailApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

import receivetime.ReceiveTimeManager;

public class EmailSyncWorker extends Worker {

    public EmailSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The interval is 5 minutes for realtime sync, otherwise syncInterval if positive, otherwise
     * 30: (false, 0) gives 30 and (false, 15) gives 15. WorkManager enforces a 15-minute minimum
     * period. Under KEEP, a job already queued under this name keeps its old interval.
     */
    public static void schedulePeriodicSync(boolean realtimeSync, int syncInterval) {
        // 根据用户设置的策略调整同步间隔
        int syncIntervalInMinutes = realtimeSync ? 5 : syncInterval > 0 ? syncInterval : 30; // 默认30分钟

        // 定义周期性工作请求
        PeriodicWorkRequest periodicSyncWork =
                new PeriodicWorkRequest.Builder(EmailSyncWorker.class, syncIntervalInMinutes, TimeUnit.MINUTES)
                        .addTag("EmailSyncWorker")
                        .build();

        // 使用 WorkManager 调度任务，确保任务唯一性
        WorkManager.getInstance(EmailApplication.getInstance()).enqueueUniquePeriodicWork(
                "EmailSyncWorker",
                ExistingPeriodicWorkPolicy.KEEP, // 如果任务已存在，则保持当前任务
                periodicSyncWork);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The accounts sync one after another on the worker thread.
        EmailApplication app = EmailApplication.getInstance();
        ReceiveTimeManager receiveTimeManager = ReceiveTimeManager.getInstance();
        if (!receiveTimeManager.isUploadEnabled(app)) {
            List<Account2> allAccounts = Account2.Companion.getAllAccounts();
            for (Account2 account : allAccounts) {
                AccountSyncHelper.INSTANCE.sync(account);
            }
        }
        // Success is returned whether or not a sync ran, so WorkManager never retries this run.
        return Result.success();
    }
}
