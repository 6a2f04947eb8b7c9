/*
 * Builds and submits JobScheduler jobs for notification pushes, domain list and domain config
 * refreshes, and attachment downloads, and wraps JobIntentService enqueueing. Every job goes
 * through one of two scheduleJob overloads: the public one always submits, and the private one
 * submits only when no job with that ID is pending. Domain jobs pick their timing from a scheduler
 * type, which is cycle, delay or now, and scheduleDomainService maps each type to a fixed pair of
 * job IDs. isServiceExisted keeps a static per-class timestamp map, so its answers depend on
 * earlier calls.
 */
package com.velberia.mail.utils;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import androidx.core.app.JobIntentService;

import com.velberia.email.service.DomainConfigService;
import com.velberia.email.service.DomainListService;
import com.velberia.email.service.attachment.AttachmentAutoDownloadService;
import com.velberia.email.service.attachment.AttachmentManualDownloadService;
import com.velberia.emailcommon.mail.Domain;
import com.velberia.log.utils.LogUtils;
import com.google.common.base.Preconditions;
import com.velberia.pushserver.constant.MIPushConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class JobSchedulerUtils {

    /**
     * Each job ID below is distinct, so jobs for different services never replace one another in
     * JobScheduler.
     */
    public static final int NOTIFY_SERVICE_ID = 4096;

    public static final int DOMAIN_LIST_SERVICE_DELAY_ID = 12288;
    public static final int DOMAIN_LIST_SERVICE_CYCLE_ID = 12544;
    public static final int DOMAIN_LIST_SERVICE_NOW_ID = 12800;

    public static final int DOMAIN_CONFIG_SERVICE_DELAY_ID = 16384;
    public static final int DOMAIN_CONFIG_SERVICE_CYCLE_ID = 16640;
    public static final int DOMAIN_CONFIG_SERVICE_NOW_ID = 16896;

    public static final int ATTACHMENT_DOWNLOAD_SERVICE_BASE = 20480;
    /**
     * Evaluates to 20481, and the manual ID below to 20482.
     */
    public static final int ATTACHMENT_AUTO_DOWNLOAD_SERVICE_ID = ATTACHMENT_DOWNLOAD_SERVICE_BASE + 1;
    public static final int ATTACHMENT_MANUAL_DOWNLOAD_SERVICE_ID = ATTACHMENT_DOWNLOAD_SERVICE_BASE + 2;


    private static long sDelay;
    private static long sDeadline;
    private static boolean sRequiresIdle;
    private static boolean sRequiresCharging;
    private static int sJobId;
    /**
     * Maps a service class name to the time of its last real running-service query; it is read and
     * written only by isServiceExisted.
     */
    private static HashMap<String, Long> serviceLastTime = new HashMap<>();

    private static final long DOMAIN_LIST_SERVICE_CYCLE_TIME = TimeUnit.DAYS.toMillis(60);
    private static final long DOMAIN_CONFIG_SERVICE_CYCLE_TIME = TimeUnit.DAYS.toMillis(30);
  
    private static final long DOMAIN_SERVICE_DELAY_BASE_TIME = TimeUnit.DAYS.toMillis(3); //earliest first sync delay
    private static final long DOMAIN_SERVICE_DELAY_MAX_TIME = TimeUnit.HOURS.toMillis(18);
    private static final int DOMAIN_SERVICE_DELAY_RANDOM = 12;
    private static final int DOMAIN_SERVICE_DELAY_RANDOM_BASE = 6;

    /**
     * 5% of 60 days is 3 days. The config flex below is 5% of 30 days, which is 1.5 days.
     */
    private static final long DOMAIN_LIST_SERVICE_FLEX_MILLIS = (DOMAIN_LIST_SERVICE_CYCLE_TIME * 5) / 100; //flex is 5% of the cycle
    private static final long DOMAIN_CONFIG_SERVICE_FLEX_MILLIS = (DOMAIN_CONFIG_SERVICE_CYCLE_TIME * 5) / 100;

    /**
     * Fifteen minutes in milliseconds, which is 900000.
     */
    private static final long INTERVAL_TIME = 15 * 60 * 1000;

    /**
     * Returns the result of JobScheduler.schedule, either RESULT_SUCCESS or RESULT_FAILURE, and
     * not a job ID. A job that is already scheduled with the same ID is replaced.
     */
    public static int scheduleJob(Context context, JobInfo.Builder builder) {
        int jobId = JobScheduler.RESULT_FAILURE;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            try {
                JobInfo jobInfo = builder.build();
                jobId = jobScheduler.schedule(jobInfo);
            } catch (IllegalStateException e) {
                // Clears every job this app has scheduled, not only the one that failed, so any
                // later schedule starts from an empty set.
                jobScheduler.cancelAll();
                LogUtils.i("JOBSCHEDUE", "JobSchedulerUtils IllegalStateException: " + e.toString());
            } catch (IllegalArgumentException e) {
                LogUtils.i("JOBSCHEDUE", "JobSchedulerUtils IllegalArgumentException: " + e.toString());
                e.printStackTrace();
            }
        }
        return jobId;
    }

    /**
     * Unlike the public overload, this returns RESULT_FAILURE without building the job when a job
     * with jobId is still pending. A pending job therefore keeps its original timing and extras.
     * It does not catch IllegalStateException.
     */
    private static int scheduleJob(Context context, JobInfo.Builder builder, int jobId) {
        int resultJobId = JobScheduler.RESULT_FAILURE;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            boolean isJobPending = jobScheduler.getPendingJob(jobId) != null;
            if (!isJobPending) {
                try {
                    JobInfo jobInfo = builder.build();
                    resultJobId = jobScheduler.schedule(jobInfo);
                } catch (IllegalArgumentException e) {
                    LogUtils.e("JOBSCHEDUE", "JobSchedulerUtils IllegalArgumentException: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
        return resultJobId;
    }

    /**
     * The type argument becomes the job ID. Timing and constraints come from the shared static
     * settings.
     */
    public static int scheduleJob(Context context, int type, ComponentName componentName) {
        JobInfo.Builder builder = new JobInfo.Builder(type, componentName);
        setDefaultConfig(sDelay, sDeadline, sRequiresIdle, sRequiresCharging, builder);
        return scheduleJob(context, builder);
    }

    /**
     * delay and deadline are in seconds and are multiplied by 1000 for the builder. For example,
     * delay 0 with deadline 30 sets a 30000 ms override deadline and no latency, while delay 5
     * sets a 5000 ms minimum latency and no deadline.
     */
    private static void setDefaultConfig(long delay, long deadline, boolean requiresIdle,
                                         boolean requiresCharging, JobInfo.Builder builder) {
        if (delay < 1) {
            builder.setOverrideDeadline(deadline * 1000);
        } else {
            builder.setMinimumLatency(delay * 1000);
        }
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(requiresIdle);
        builder.setRequiresCharging(requiresCharging);
    }

    /**
     * All notify jobs share NOTIFY_SERVICE_ID and go through the replacing overload, so a new call
     * overwrites any notify job that has not run yet.
     */
    public static int scheduleNotifyService(Context context, int command, String beanClass, int id,
                                            ComponentName componentName) {
        JobInfo.Builder builder = new JobInfo.Builder(NOTIFY_SERVICE_ID, componentName);
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putInt(MIPushConstant.COMMAND, command);
        persistableBundle.putString(MIPushConstant.BEAN_CLASS, beanClass);
        persistableBundle.putInt("notify_id", id);
        builder.setExtras(persistableBundle);
        setDefaultConfig(sDelay, sDeadline, sRequiresIdle, sRequiresCharging, builder);
        return scheduleJob(context, builder);
    }

    /**
     * Skips the real check and returns true within 15 minutes of the last recorded check for this
     * class. With no recorded time, checkTime is 0, so it records the time and does the real
     * check.
     */
    public static boolean isServiceExisted(Context context, String className) {
        Long lastCheckExistTime = serviceLastTime.get(className);
        long checkTime =
                lastCheckExistTime == null ? 0L : lastCheckExistTime;
        if (System.currentTimeMillis() - checkTime < INTERVAL_TIME) {
            return true;
        }
        // The time is stored before the query runs. A check that finds nothing still starts a
        // 15-minute window in which later calls return true.
        serviceLastTime.put(className, System.currentTimeMillis());
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null arguments make this a silent no-op. An IllegalArgumentException from JobIntentService
     * is logged and swallowed, so callers get no signal that the work was not queued.
     */
    public static void enqueueWork(Context context, Class cls, int jobId, Intent work) {
        if (context != null && cls != null && work != null) {
            try {
                JobIntentService.enqueueWork(context, cls, jobId, work);
            } catch (IllegalArgumentException e) {
                LogUtils.i("JOB_I_S",
                        "enqueueWork : id = " + jobId + " class = " + cls.getSimpleName()
                                + " IllegalArgumentException: " + e.toString());
                e.printStackTrace();
            }
        }
    }

  //刷新全量域名列表
    public static int scheduleDomainListService(Context context, Domain.DomainSchedulerSetting domainSchedulerSetting) {
        ComponentName componentName = new ComponentName(context, DomainListService.class);
        JobInfo.Builder builder = new JobInfo.Builder(domainSchedulerSetting.getSchedulerId(), componentName);
        PersistableBundle extras = new PersistableBundle();

        extras.putInt("domain_scheduler_type", domainSchedulerSetting.getType());
        builder.setExtras(extras);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Persisted jobs are kept by JobScheduler across device reboots.
        builder.setPersisted(true);

        switch (domainSchedulerSetting.getType()){
            case Domain.DomainSchedulerSetting.TYPE_CYCLE:{ //periodic, every 60 days
                builder.setPeriodic(DOMAIN_LIST_SERVICE_CYCLE_TIME, DOMAIN_LIST_SERVICE_FLEX_MILLIS);
                break;
            }
            case Domain.DomainSchedulerSetting.TYPE_DELAY:{ //delayed
                // nextInt(12) gives 0 to 11, so the added hours range from 6 to 17. The latency is
                // therefore between 3 days 6 hours and 3 days 17 hours, which always stays before
                // the deadline of 3 days 18 hours set below.
                long delay = DOMAIN_SERVICE_DELAY_BASE_TIME
                        + TimeUnit.HOURS.toMillis(new Random().nextInt(DOMAIN_SERVICE_DELAY_RANDOM)+DOMAIN_SERVICE_DELAY_RANDOM_BASE); //base time plus 6 to 17 hours
                builder.setMinimumLatency(delay);
                builder.setOverrideDeadline(DOMAIN_SERVICE_DELAY_BASE_TIME + DOMAIN_SERVICE_DELAY_MAX_TIME);
                break;
            }
            case Domain.DomainSchedulerSetting.TYPE_NOW:{ //now
                // An override deadline of 1 ms lets the job run almost at once, even when its
                // other constraints are not met.
                builder.setOverrideDeadline(1);
                break;
            }
            // Any other type gets no timing, only the network constraint.
            default:
                break;
        }

        // Uses the pending-check overload, so a pending delayed job is not rescheduled with a new
        // random delay.
        return scheduleJob(context, builder, domainSchedulerSetting.getSchedulerId());
    }
  
    //刷新单个域名的配置
    public static int scheduleDomainConfigService(Context context, Domain.DomainSchedulerSetting domainSchedulerSetting) {
        ComponentName componentName = new ComponentName(context, DomainConfigService.class);
        JobInfo.Builder builder = new JobInfo.Builder(domainSchedulerSetting.getSchedulerId(), componentName);
        PersistableBundle extras = new PersistableBundle();

        extras.putInt("domain_scheduler_type", domainSchedulerSetting.getType());
        builder.setExtras(extras);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);

        switch (domainSchedulerSetting.getType()){
            case Domain.DomainSchedulerSetting.TYPE_CYCLE:{//periodic, every 30 days
                builder.setPeriodic(DOMAIN_CONFIG_SERVICE_CYCLE_TIME, DOMAIN_CONFIG_SERVICE_FLEX_MILLIS);
                break;
            }
            case Domain.DomainSchedulerSetting.TYPE_DELAY:{ //delayed
                long delay = DOMAIN_SERVICE_DELAY_BASE_TIME
                        + TimeUnit.HOURS.toMillis(new Random().nextInt(DOMAIN_SERVICE_DELAY_RANDOM)+DOMAIN_SERVICE_DELAY_RANDOM_BASE); //base time plus 6 to 17 hours
                builder.setMinimumLatency(delay);
                builder.setOverrideDeadline(DOMAIN_SERVICE_DELAY_BASE_TIME + DOMAIN_SERVICE_DELAY_MAX_TIME);
                break;
            }
            case Domain.DomainSchedulerSetting.TYPE_NOW:{ //now
                builder.setOverrideDeadline(1);
                break;
            }
            default:
                break;
        }

        return scheduleJob(context, builder, domainSchedulerSetting.getSchedulerId());
    }

    /**
     * Schedules the list job and the config job with the ID pair for the given type. An unknown
     * type leaves both IDs at 0.
     */
    public static int scheduleDomainService(Context context, int type){
        int listId = 0;
        int configId = 0;

        switch (type){
            case Domain.DomainSchedulerSetting.TYPE_DELAY:{ //delayed
                listId = JobSchedulerUtils.DOMAIN_LIST_SERVICE_DELAY_ID;
                configId = JobSchedulerUtils.DOMAIN_CONFIG_SERVICE_DELAY_ID;
                break;
            }
            case Domain.DomainSchedulerSetting.TYPE_CYCLE:{ //periodic
                listId = JobSchedulerUtils.DOMAIN_LIST_SERVICE_CYCLE_ID;
                configId = JobSchedulerUtils.DOMAIN_CONFIG_SERVICE_CYCLE_ID;
                break;
            }
            case Domain.DomainSchedulerSetting.TYPE_NOW:{ //now
                listId = JobSchedulerUtils.DOMAIN_LIST_SERVICE_NOW_ID;
                configId = JobSchedulerUtils.DOMAIN_CONFIG_SERVICE_NOW_ID;
                break;
            }
            default:{

            }
        }

        // Adds the two result codes. With RESULT_SUCCESS equal to 1 and RESULT_FAILURE equal to 0,
        // a result of 2 means both jobs were scheduled, 1 means one was, and 0 means neither was,
        // for example because both were already pending.
        return scheduleDomainListService(context, new Domain.DomainSchedulerSetting(type, listId))
                + scheduleDomainConfigService(context, new Domain.DomainSchedulerSetting(type, configId));
    }

//    非手动下载，只在不计费网络下
    public static int scheduleAttachmentAutoDownloadService(Context context) {
        // Throws IllegalArgumentException for a null context.
        Preconditions.checkArgument(context != null);
        ComponentName attachmentDownloadService;
        attachmentDownloadService = new ComponentName(context, AttachmentAutoDownloadService.class);
        JobInfo.Builder builder = new JobInfo.Builder(ATTACHMENT_AUTO_DOWNLOAD_SERVICE_ID, attachmentDownloadService);
        // The job waits until an unmetered network is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        return scheduleJob(context, builder, ATTACHMENT_AUTO_DOWNLOAD_SERVICE_ID);
    }

    // 手动下载，任意网络下均可
    public static int scheduleAttachmentManualDownloadService(Context context) {
        Preconditions.checkArgument(context != null);
        ComponentName attachmentDownloadService;
        attachmentDownloadService = new ComponentName(context, AttachmentManualDownloadService.class);
        JobInfo.Builder builder = new JobInfo.Builder(ATTACHMENT_MANUAL_DOWNLOAD_SERVICE_ID, attachmentDownloadService);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Skips scheduling while a manual download job is already pending.
        return scheduleJob(context, builder, ATTACHMENT_MANUAL_DOWNLOAD_SERVICE_ID);
    }

    /**
     * Same job as scheduleAttachmentManualDownloadService, but it uses the replacing overload, so
     * any pending manual download job is replaced instead of kept.
     */
    public static int forceScheduleAttachmentManualDownloadService(Context context) {
        Preconditions.checkArgument(context != null);
        ComponentName attachmentDownloadService;
        attachmentDownloadService = new ComponentName(context, AttachmentManualDownloadService.class);
        JobInfo.Builder builder = new JobInfo.Builder(ATTACHMENT_MANUAL_DOWNLOAD_SERVICE_ID, attachmentDownloadService);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        return scheduleJob(context, builder);
    }

}
