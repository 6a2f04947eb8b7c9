/*
 * Schedules and runs a one-off job that triggers periodic sync for every account once a
 * non-roaming network is available, at least 2 seconds after scheduling. scheduleJob does nothing
 * unless manual sync in roaming is supported, and it cancels any job with the same id before
 * scheduling, so calls replace the pending job instead of adding more. onStartJob does its work
 * synchronously and returns false, so the job ends right away.
 */
package com.huawei.email.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.android.baseutils.LogUtils;
import com.huawei.email.activity.setup.HwCustSyncScheduleActivityImpl;
import com.huawei.emailcommon.utility.HwUtils;

public class NetworkChangeJobService extends JobService {

    private static final int NETWORK_CHANGE_SYNC_JOB_ID = 100;

    public static void scheduleJob(Context context) {
        if(!HwCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming()){
            return;
        }
        try {
            ComponentName componentName =
                    new ComponentName(context,
                            "com.huawei.email.service.NetworkChangeJobService");
            JobInfo.Builder builder =
                    new JobInfo.Builder(NETWORK_CHANGE_SYNC_JOB_ID, componentName);
            builder.setMinimumLatency(2000); //job will run 2s after scheduling
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING);
            // A persisted job survives a reboot; the platform requires the RECEIVE_BOOT_COMPLETED
            // permission for this, and a failure at schedule time is caught below.
            builder.setPersisted(true);

            JobScheduler jobScheduler = (JobScheduler) context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(NETWORK_CHANGE_SYNC_JOB_ID);

            jobScheduler.schedule(builder.build());
        } catch (Exception ex) {
            LogUtils.e("NetworkChangeJobService", "exception when scheduling job");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        //DO nothing if wrong id
        int id = params.getJobId();
        // Jobs with any other id are ignored and reported as having no ongoing work.
        if (NETWORK_CHANGE_SYNC_JOB_ID != id) return false;

        //trigger period sync for all accounts
        HwUtils.triggerPeriodSyncForAllAccounts(this);
        LogUtils.i("NetworkChangeJobService",
                "onStartJob non-roaming. triggered periodsyncs");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again if it is stopped before
        // finishing.
        return true;
    }
}
