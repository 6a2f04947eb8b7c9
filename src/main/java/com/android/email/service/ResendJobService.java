/*
 * Throttles resends for accounts whose outgoing mail failed, using an in-memory SendStatus per
 * account and JobScheduler jobs. scheduleResend moves the account's status through the waits in
 * retryDelays and schedules a pair of jobs after the resulting wait. onStartJob acts only on the
 * first job of each pair; its worker thread asks Controller to send the account's pending
 * messages. clearResendStatus, cancelResend and exhaustRetries reset or block further attempts,
 * and they and scheduleResend all change statusMap under the shared lock.
 */
package com.android.email.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.android.email.Controller;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 按账户调度发送失败邮件的重发任务
 */
public class ResendJobService extends JobService {

    /**
     * Kept only in process memory, so after the process ends an account starts again at the first
     * wait.
     */
    private static final HashMap<Long, SendStatus> statusMap = new HashMap<>();
    private static final Object lock = new Object();
    // 重发调度时间间隔（毫秒）
    private static final int[] retryDelays = new int[]{1000, 120000, 600000, 1800000, 3600000};

    /**
     * 清除指定账户的重发状态并取消其重发任务
     */
    public static void cancelResend(Context context, long accountId) {
        synchronized (lock) {
            LogUtils.debugIfEnabled("ResendJobService", "清除重试状态:" + accountId);
            statusMap.remove(accountId);
            // 移除全部的任务
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            // Job ids are the account id cast to int plus 0x01000000 for the any-network job, or
            // plus 0x11000000 for the unmetered one; both are cancelled together.
            jobScheduler.cancel((int) accountId + 0x01000000);
            jobScheduler.cancel((int) accountId + 0x11000000);
        }
    }

    /**
     * 将重发次数设置为用尽
     */
    public static void exhaustRetries(Context context, long accountId) {
        synchronized (lock) {
            SendStatus sendStatus = statusMap.get(accountId);
            if (sendStatus == null) {
                sendStatus = new SendStatus();
                statusMap.put(accountId,sendStatus);
            }
            // A count equal to the array length makes advanceRetry return false, so scheduleResend
            // schedules nothing until cancelResend or clearResendStatus removes the status.
            sendStatus.retryCount=retryDelays.length;
        }
    }

    private static void scheduleResendJobs(Context context, long accountId, long delay) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        // Scheduling an id that is already pending replaces that job, so the newer delay wins.
        // The first job waits for any network; the second waits for an unmetered network.
        jobScheduler.schedule(new JobInfo.Builder(
                (int) accountId + 0x01000000,
                new ComponentName(context, ResendJobService.class))
                .setMinimumLatency(delay)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());

        // Same delay and id scheme with the second offset; onStartJob returns false for ids with
        // the 0x10000000 bit, so this job ends without sending.
        jobScheduler.schedule(new JobInfo.Builder(
                (int) accountId + 0x11000000,
                new ComponentName(context, ResendJobService.class))
                .setMinimumLatency(delay)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .build());
    }

    /**
     * 发送成功之后清除重发状态
     */
    public static void clearResendStatus(Context context, long accountId, long emailBoxId) {
        // The provider query runs on an EmailAsyncTask thread, so the caller returns before the
        // status is cleared.
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (ResendJobService.lock) {

                    Account account = Account.restoreAccountWithId(context, accountId);
                    // 该邮箱中仍有邮件时保留重发状态
                    if (account != null && !account.isSuspended()) {
                        // When the account exists, is not suspended and messages remain in
                        // emailBoxId, the status and jobs are kept; a missing or suspended account
                        // has them cleared regardless.
                        if (!(EmailContent.count(context,
                                EmailContent.Message.CONTENT_URI,
                                "mailboxKey=" + emailBoxId, null) == 0)) {
                            return;
                        }
                    }

                    statusMap.remove(accountId);

                    // 移除全部的任务
                    JobScheduler jobScheduler = ((JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE));
                    jobScheduler.cancel((int) accountId + 0x01000000);
                    jobScheduler.cancel((int) accountId + 0x11000000);

                    LogUtils.debugIfEnabled("ResendJobService", "发送成功清空重发状态 :" + accountId);
                }
            }
        });
    }

    /**
     * 账户发送失败时，按重发间隔调度下一次重发
     */
    public static void scheduleResend(Context context, long accountId) {
        synchronized (lock) {

            SendStatus sendStatus = statusMap.get(accountId);
            if (sendStatus == null) {
                sendStatus = new SendStatus();
                statusMap.put(accountId, sendStatus);
            }

            // Nothing is scheduled while the previous wait has not passed or once retries are used
            // up. For example, the first failure sets nextRetryTime to now + 1000 and schedules
            // after about 1 s; the next failure after that time uses 120000, and so on up to
            // 3600000; a sixth call schedules nothing.
            if (sendStatus.advanceRetry()) {
                long scheduleTime = sendStatus.nextRetryTime - System.currentTimeMillis();
                // Keeps the latency passed to JobInfo from going negative.
                if (scheduleTime < 0) {
                    scheduleTime = 0;
                }
                LogUtils.debugIfEnabled("ResendJobService", "帐户发送失败:" + accountId
                        + "--" + scheduleTime / 1000 + "秒后启动重发");
                scheduleResendJobs(context, accountId, scheduleTime);
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtils.debugIfEnabled("ResendJobService", "starting Job: " + params.getJobId());

        // 只处理 0x01000000 段的重发任务
        if ((params.getJobId() & 0x10000000) == 0) {
            if ((params.getJobId() & 0x01000000) != 0) {
                new Thread(new JobRunnable(this, params)).start();
                // Returning true keeps the job open until the worker calls jobFinished.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a stopped job is not rescheduled by the system.
        return false;
    }

    private static class JobRunnable implements Runnable {

        private JobParameters jobParameters;
        private final WeakReference<ResendJobService> serviceRef;

        public JobRunnable(ResendJobService service, JobParameters jobParameters) {
            this.serviceRef = new WeakReference<ResendJobService>(service);
            this.jobParameters = jobParameters;
        }

        @Override
        public void run() {
            ResendJobService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // 去掉前面的偏移即是账户ID
            long accountId = jobParameters.getJobId() - 0x01000000;
            Controller.getInstance().sendPendingMessages(accountId, false);
            // false tells the scheduler that this job does not need to be rescheduled.
            service.jobFinished(jobParameters, false);
        }
    }

    /**
     * 记录一个账户的重发状态
     */
    private static class SendStatus {

        /**
         * 下一次应该进行重发的时间，以系统的currentTimeMillis为基准
         */
        public long nextRetryTime;
        /**
         * 已进行的重发次数
         */
        public int retryCount;

        /**
         * Only one retry can be pending at a time: a call before nextRetryTime returns false and
         * changes nothing. nextRetryTime starts at 0, so the first call passes the time check.
         */
        public boolean advanceRetry() {
            // 重发时间到了才能进行重发
            if (nextRetryTime < System.currentTimeMillis()) {
                // 重发次数已用尽则不再重发
                if (retryCount >= retryDelays.length) return false;
                nextRetryTime = System.currentTimeMillis() + retryDelays[retryCount++];
                return true;
            }
            return false;
        }

    }
}
