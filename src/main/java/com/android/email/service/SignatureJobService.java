/*
 * Extracts signatures from already-loaded messages of a mailbox in a JobScheduler job that waits
 * until the device is charging. scheduleSignatureParse keeps at most one pending job per mailbox
 * and skips scheduling when more than 90 jobs are already pending. onStartJob hands the job to a
 * worker thread, which passes each eligible message body's text to SignatureManager and sets flag
 * 0x200 on the message so later runs skip it.
 */
package com.android.email.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.email.SignatureManager;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.MessageForSign;
import com.android.emailcommon.utility.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于邮件是否含有签名的解析
 */
public class SignatureJobService extends JobService {

    /**
     * Linear scan of this app's pending jobs for a matching id; returns null if none matches.
     */
    private static JobInfo findPendingJob(JobScheduler jobScheduler, int jobId) {
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        for (JobInfo jobInfo : pendingJobs) {
            if (jobInfo.getId() == jobId) {
                return jobInfo;
            }
        }
        return null;
    }

    public static void scheduleSignatureParse(Context context, long mailboxId) {
        LogUtils.infoIfEnabled("TAG", "schedule sign parse: " + mailboxId);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        // Counts every pending job of the app, including those of other job services, before
        // adding one.
        if (pendingJobs.size() > 90) {
            LogUtils.errorIfEnabled("TAG", "job has been scheduled more than 90, cancel this schedule");
            return;
        }

        // Mailbox ids map to job ids by adding 0x02000000; for example, mailbox 5 gives
        // 0x02000005, and onStartJob and the worker subtract the offset again.
        int jobId = (int) mailboxId + 0x02000000;
        JobInfo jobInfo = findPendingJob(jobScheduler, jobId);
        // A job for this mailbox is already waiting, so the call leaves it in place rather than
        // replacing it.
        if (jobInfo != null) {
            return;
        }

        jobScheduler.schedule(new JobInfo.Builder(
                jobId,
                new ComponentName(context, SignatureJobService.class))
                .setRequiresCharging(true)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId() - 0x02000000;
        LogUtils.infoIfEnabled("TAG", "start job: " + jobId);
        new Thread(new JobRunnable(this, params)).start();
        // Returning true keeps the job open until the worker calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private static class JobRunnable implements Runnable {

        private JobParameters jobParameters;
        private final WeakReference<SignatureJobService> serviceRef;

        public JobRunnable(SignatureJobService service, JobParameters jobParameters) {
            this.serviceRef = new WeakReference<>(service);
            this.jobParameters = jobParameters;
        }

        @Override
        public void run() {
            SignatureJobService service = serviceRef.get();
            if (service == null) {
                return;
            }
            long mailboxId = jobParameters.getJobId() - 0x02000000;
            LogUtils.infoIfEnabled("TAG", "parse running: " + mailboxId);
            Context context = service.getApplicationContext();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            List<MessageForSign> sigList = MessageForSign.findByMailbox(context, mailboxId);
            for (MessageForSign signMessage : sigList) {
                // A message is processed only if flagLoaded is 1, flag 0x200 is clear and
                // messageSize is under 200 × 1024 = 204800.
                if (signMessage.flagLoaded != 1) {
                    continue;
                }
                if ((signMessage.flags & 0x200) != 0) {
                    continue;
                }
                if (signMessage.messageSize >= 200 * 1024) {
                    //大于200K的邮件直接忽略
                    continue;
                }
                // 从正文中提取签名
                EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, signMessage.mId);
                // Messages without a body row or with empty plain text get no signature parse, but
                // they still receive the 0x200 flag below, so they are not tried again.
                if (body !=null && !TextUtils.isEmpty(body.mTextContent)) {
                    SignatureManager.getInstance().saveSignature(context, body.mTextContent);
                }

                // 如果已经被删掉了，其实会更新不到数据库中的
                signMessage.flags |= 0x200;
                // Only the flags column is written, set to the value read at query time plus
                // 0x200.
                operations.add(ContentProviderOperation.newUpdate(ContentUris
                        .withAppendedId(EmailContent.Message.CONTENT_URI, signMessage.mId))
                        .withValue("flags", signMessage.flags)
                        .build());
            }

            // The flag updates go as one batch. If the batch fails, the error is printed and the
            // job still finishes, but no flags are set, so a later job picks those messages up
            // again.
            if (!operations.isEmpty()) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    resolver.applyBatch("com.android.email.provider", operations);
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            service.jobFinished(jobParameters, false);
        }
    }

}
