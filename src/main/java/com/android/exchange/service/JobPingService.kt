/*
 * Delays a re-ping of an Exchange account by going through the platform job scheduler. The
 * companion method puts the account into the transient extras of a job that has a minimum latency.
 * When the scheduler later starts that job, onStartJob reads the account back and passes it to
 * EasPing.reping.
 */
package com.android.exchange.service

import android.accounts.Account
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Bundle

import com.android.email.EmailApplication
import com.android.email.utils.LogUtils
import com.android.email.utils.ServiceUtils
import com.android.exchange.eas.EasPing

class JobPingService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        LogUtils.debug("JobPingService", "JobPingService onStartJob.")

        // The key must match the one written in scheduleDelayPing; a missing extra yields null and
        // the job does nothing.
        val account: Account? = params?.transientExtras?.getParcelable("Account")
        if (account != null) {
            LogUtils.debug("JobPingService", "try to reping for ${account.name}")
            EasPing.reping(account)
        }

        // Returning false tells the scheduler the job is finished once this method returns.
        return false
    }

    /**
     * Returning false means a stopped job is not rescheduled.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    companion object {
        fun scheduleDelayPing(account: Account?, delayTime: Long) {
            LogUtils.debug("JobPingService", "DelayPingJob for delayTime: $delayTime")
            if (account != null) {
                val bundle = Bundle().apply { putParcelable("Account", account) }

                // Every call uses the fixed job id 300, so scheduling again replaces any pending
                // job with that id; only the latest account and delay survive.
                val jobInfo = JobInfo.Builder(300,
                        ComponentName(EmailApplication.getContext(), JobPingService::class.java))
                        .setMinimumLatency(delayTime)
                        .setTransientExtras(bundle)
                        .build()

                LogUtils.debug("JobPingService", "Schedule delayPingJob for delayTime : $delayTime.")

                val jobScheduler = ServiceUtils.getService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                jobScheduler.schedule(jobInfo)
            }
        }
    }
}
