/*
 * Runs IMAP folder push as Android JobScheduler jobs. The static action methods pack an action
 * code and a mailbox id into a job id, put the account and mailbox ids in the extras, and schedule
 * a job against this service. onStartJob decodes the action and hands the work to a single-thread
 * executor, which creates, refreshes or stops ImapPushFolder runners on a separate folder-push
 * pool. The folderPushers map, keyed by mailbox id, is the state shared across jobs, and when it
 * empties the executor is shut down and tracked jobs are cancelled. A per-account alarm fires the
 * Watchdog receiver, which schedules a start job again.
 */
package com.velberia.email.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.google.common.collect.Sets;
import com.android.email.EmailApplication;
import com.velberia.email.mail.store.ImapPushFolder;
import com.android.email.mail.store.ImapStore;
import com.android.emailcommon.mail.MessagingException;
import com.velberia.log.utils.LogUtils;
import com.google.common.base.Preconditions;
import com.velberia.mail.optimize.battery.BatterySavingManager;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.querylib.utils.CustomThreadPoolFactory;
import com.velberia.mail.utils.ThreadPoolUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Class to handle starting/stopping Services for IMAP folder push capability
 *
 */

public class ImapPushService extends JobService{
    private static final String TAG = "IMAP_PUSH_SERVICE";
    private static final boolean idle_debug = false;
    /**
     * Action codes sit above bit 16 of the job id. Each code is distinct, so onStartJob can pick
     * the handler from the shifted id alone.
     */
    private static final int JOB_MAJOR_START = 1;
    private static final int JOB_MAJOR_STOP = 2;
    private static final int JOB_MAJOR_SHUTDOWN = 3;
    private static final int JOB_MAJOR_REFRESH = 4;
    private static final int JOB_MAJOR_START_FOLDER = 5;
    private static final int JOB_MAJOR_STOP_FOLDER = 6;
    /**
     * As an account id, this means every push account to a start job, and it turns a stop job into
     * a full reset.
     */
    public static final long ALL_ACCOUNTS = -1;
    /**
     * Job ids put the action in the bits above 16 and the mailbox id in the low 16 bits. For
     * example, refresh (4) for mailbox 7 is (4 << 16) | 7 = 262151, and onStartJob reads 262151 >>
     * 16 = 4. The mailbox id is masked to its low 16 bits so the major part always survives.
     */
    public static final int JOB_ID_MAJOR_OFFSET = 16;
    /**
     * Only the low 16 bits of a mailbox id reach the job id. For example, mailbox 65543 & 0xffff =
     * 7, so it gets the same job id as mailbox 7 for the same action, and JobScheduler keeps one
     * job per id.
     */
    public static final int JOB_ID_MINOR_MASK = 0xffff;
    /**
     * These keys are used both in the job PersistableBundle extras and in the Watchdog alarm
     * Intent extras.
     */
    public static final String ACCOUNT_ID = "account_id";
    public static final String MAILBOX_ID = "mailbox_id";
    /**
     * Jobs that are currently being executed
     */
    private Set<JobParameters> currentJobs = Sets.newConcurrentHashSet();

    /**
     * Delay (in milliseconds) before the watchdog alarm restarts push for an account
     */
    private static final long IDLE_TIME = 5 * 60 * 1000;

    /**
     * This executor is static and shared by every service instance, and it is guarded by
     * mThreadPoolLock. ensureThreadPool creates it with one thread, so job bodies run one at a
     * time in the order they were posted. stopPushService sets it back to null.
     */
    private static ExecutorService mThreadPool = null;
    private final static Object mThreadPoolLock = new Object();
    /**
     * Each ImapPushFolder runs as a task on this pool. pushFolderStop both removes a runner that
     * is still queued and stops one that is running.
     */
    private ThreadPoolExecutor mFolderPushThreadPool = ThreadPoolUtil.getsFolderPushThreadPool();
    private static ThreadFactory sThreadFactory;

    /**
     * The per-address flag read here gates startFolderPush and refresh. reschedulePushers does not
     * consult it.
     */
    public static boolean accountHasSupportImapPush(Context context, String email) {
        AccountPreferences preferences = AccountPreferences.get(context, email);
        return preferences.getIsSupportImapPush();
    }

    /**
     * Maps a local mailbox id to its runner. The synchronized wrapper makes single calls atomic,
     * but lookup-then-put sequences lock the map itself, as startFolderPush, refresh,
     * stopFolderPush and stop do.
     */
    private Map<Long, ImapPushFolder> folderPushers =
            Collections.synchronizedMap(new HashMap<Long, ImapPushFolder>());

    /**
     * Receives the alarm set by alarmAccount. The account id defaults to -1, which equals
     * ALL_ACCOUNTS, so an intent without it restarts every push account. actionStart runs on the
     * common thread pool rather than inside onReceive. The mailbox id is only logged.
     */
    public static class Watchdog extends BroadcastReceiver {
        @Override
                public void onReceive(final Context context, Intent intent) {
            final long accountId = intent.getLongExtra(ACCOUNT_ID, -1);
            final long mailboxId = intent.getLongExtra(MAILBOX_ID, -1);
            LogUtils.i(TAG, "refresh account id = " + accountId + " mailboxID = " + mailboxId);
            ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
                @Override public void run() {
                    actionStart(context, accountId);
                }
            });

        }
    }

    /**
     * Holds the last alarm PendingIntent per account id, so alarmAccount can cancel the previous
     * alarm before setting a new one.
     */
    private static Map<Long, PendingIntent> pis = Collections.synchronizedMap(
            new HashMap<Long, PendingIntent>());

    /**
     * Cancels each job still tracked in currentJobs by its id. Because cancel works by id, a
     * pending job scheduled later with the same id is cancelled too. Failures are logged one by
     * one so the remaining jobs still get cancelled.
     */
    private void cancelAll() {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            LogUtils.w(TAG, "cancel all pending jobs");
            return;
        }

        LogUtils.d(TAG, "cancel current pending jobs");
        for (JobParameters job : currentJobs) {
            debugJob(job);
            try {
                jobScheduler.cancel(job.getJobId());
            } catch (Exception e) {
                LogUtils.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns without scheduling while the battery saving manager reports power-save state or a
     * reduce period. The job id is 1 << 16 = 65536 with no mailbox part, so every start request
     * shares one id.
     */
    public static void actionStart(Context context, long accountId) {

        if(BatterySavingManager.getInstance().isInPowerSaveModeState(context)||BatterySavingManager.getInstance().isCurrentInReduceTime(context)){
            return;
        }
        int jobId = JOB_MAJOR_START << JOB_ID_MAJOR_OFFSET;
        LogUtils.d(TAG, "actionStart:" + jobId);
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(ACCOUNT_ID, accountId);
        schedule(context, jobId, extras);
    }

    /**
     * Builds a job that targets this service and needs any network connection. Preconditions
     * throws IllegalArgumentException for a null context, while exceptions from
     * JobScheduler.schedule are logged and not rethrown. A job with an id that is already pending
     * replaces the old one.
     */
    public static void schedule(Context context, int jobId, PersistableBundle extras) {
        Preconditions.checkArgument(context != null);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        LogUtils.d(TAG, "schedule a job:" + jobId);
        try {
            jobScheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context
                    , ImapPushService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras).build());
        } catch (Exception e) {
            LogUtils.w(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Arms a one-shot wakeup alarm that fires the Watchdog IDLE_TIME after now, measured on the
     * elapsed-realtime clock. The account id cast to int is the request code, and
     * FLAG_UPDATE_CURRENT makes calls for the same account reuse one PendingIntent. Each call
     * therefore pushes that account's restart five minutes further out.
     */
    public static void alarmAccount(Context context, long accountId) {
        Intent in = new Intent(context, Watchdog.class);
        in.putExtra(ACCOUNT_ID, accountId);
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), (int) accountId, in,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The earlier alarm for this account is cancelled first, so only the newest deadline stays
        // armed.
        if (pis.containsKey(accountId)) {
            PendingIntent intent = pis.get(accountId);
            am.cancel(intent);
            pis.remove(intent);
        }
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + IDLE_TIME, pi);
        // The entry is stored so the next call for this account can cancel this alarm.
        pis.put(accountId, pi);
    }

    /**
     * The job id is 3 << 16 = 196608. The extras are empty, so onStartJob reads account id 0,
     * which reset ignores.
     */
    public static void actionShutdown(Context context) {
        int jobId = JOB_MAJOR_SHUTDOWN << JOB_ID_MAJOR_OFFSET;
        LogUtils.d(TAG, "actionShutdown: " + jobId);
        schedule(context, jobId, new PersistableBundle());
    }

    /**
     * The job id is 2 << 16 = 131072. Passing ALL_ACCOUNTS makes onStartJob reset everything
     * instead of stopping one account.
     */
    public static void actionStop(Context context, long accountId) {
        int jobId = JOB_MAJOR_STOP << JOB_ID_MAJOR_OFFSET;
        LogUtils.d(TAG, "actionStop: " + jobId);
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(ACCOUNT_ID, accountId);
        schedule(context, jobId, extras);
    }

    /**
     * For example, mailbox 300 gives (4 << 16) | 300 = 262444. Both ids travel in the extras, so
     * the handler uses the full mailbox id and not the masked one.
     */
    public static void actionRefresh(Context context, long accountId, long mailboxId) {
        LogUtils.d(TAG, "actionRefresh");
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(ACCOUNT_ID, accountId);
        extras.putLong(MAILBOX_ID, mailboxId);
        schedule(context, JOB_MAJOR_REFRESH << JOB_ID_MAJOR_OFFSET | (int)(mailboxId & JOB_ID_MINOR_MASK), extras);
    }

    /**
     * For example, mailbox 12 gives (5 << 16) | 12 = 327692.
     */
    public static void actionStartFolderPush(Context context, long accountId, long mailboxId) {
        int jobId = JOB_MAJOR_START_FOLDER << JOB_ID_MAJOR_OFFSET | (int)(mailboxId & JOB_ID_MINOR_MASK);
        LogUtils.d(TAG, "actionStartFolderPush: " + jobId);
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(ACCOUNT_ID, accountId);
        extras.putLong(MAILBOX_ID, mailboxId);
        schedule(context, jobId, extras);
    }

    /**
     * For example, mailbox 12 gives (6 << 16) | 12 = 393228.
     */
    public static void actionStopFolderPush(Context context, long accountId, long mailboxId) {
        int jobId = JOB_MAJOR_STOP_FOLDER << JOB_ID_MAJOR_OFFSET | (int)(mailboxId & JOB_ID_MINOR_MASK);
        LogUtils.d(TAG, "actionStopFolderPush: " + jobId);
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(ACCOUNT_ID, accountId);
        extras.putLong(MAILBOX_ID, mailboxId);
        schedule(context, jobId, extras);
    }

    public static HashSet<String> unsupported = new HashSet<String>();

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params == null) {
            LogUtils.w(TAG, "Invalid job parameters, ignore it!");
            return false;
        }

        currentJobs.add(params);
        debugJob(params);
        int jobId = params.getJobId();
        int majorJobId = jobId >> JOB_ID_MAJOR_OFFSET;
        LogUtils.d(TAG, "onStartJob: " + majorJobId);
        PersistableBundle extras = params.getExtras();
        // PersistableBundle.getLong returns 0 when the key is absent, as it is for shutdown jobs.
        final long accountId = extras.getLong(ACCOUNT_ID);
        if (majorJobId == JOB_MAJOR_START) {
            reschedulePushers(accountId, params);
        } else if (majorJobId == JOB_MAJOR_STOP) {
            if (accountId == ALL_ACCOUNTS) {
                reset(params);
            } else {
                stop(accountId, params);
            }
        } else if (majorJobId == JOB_MAJOR_SHUTDOWN) {
            // reset stops the service after the pushers are stopped.
            reset(params);
        } else if (majorJobId == JOB_MAJOR_REFRESH) {
            // A missing mailbox id reads as -1.
            final long mailboxId = extras.getLong(MAILBOX_ID, -1);
            refresh(accountId, mailboxId, params);
        } else if (majorJobId == JOB_MAJOR_START_FOLDER) {
            final long mailboxId = extras.getLong(MAILBOX_ID, -1);
            startFolderPush(accountId, mailboxId, params);
        } else if (majorJobId == JOB_MAJOR_STOP_FOLDER) {
            final long mailboxId = extras.getLong(MAILBOX_ID, -1);
            stopFolderPush(accountId, mailboxId, params);
        }

        // True tells JobScheduler that work continues on another thread and that the job stays
        // active until jobFinished is called through finishJob or the job is cancelled.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        debugJob(params);
        currentJobs.remove(params);
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "ImapPushService onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY applies only when the service is started with startService. Jobs arrive
        // through onStartJob instead.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callers hold mThreadPoolLock. The thread factory is made once, and the one-thread pool is
     * made again whenever it is null or has been shut down, so a job that arrives after
     * stopPushService still gets an executor.
     */
    private void ensureThreadPool() {
        if (sThreadFactory == null) {
            sThreadFactory = new CustomThreadPoolFactory("ImapPushServicePool");
        }
        if (mThreadPool == null || mThreadPool.isShutdown()) {
            mThreadPool = Executors.newFixedThreadPool(1, sThreadFactory);
        }
    }

    private Account[] getAccount() {
        // The array is sized from the list, so toArray fills and returns that same array.
        List<Account> accounts = Account.getAllEmailAccounts(getApplicationContext());
        Account[] accountResult = new Account[accounts.size()];
        return accounts.toArray(accountResult);
    }

    private boolean isImapProtocol(Account account) {
        // Calling equals on the literal makes a null protocol count as not IMAP.
        String currentProtocol = account.getProtocol(getApplicationContext());
        return "imap".equals(currentProtocol);
    }

    /**
     * For a single account, it finds that account, starts push only if it uses the push interval
     * and IMAP, then stops searching. For ALL_ACCOUNTS, it starts every account that meets both
     * conditions. If no runner exists afterwards, the executor is shut down and the tracked jobs
     * are cancelled.
     */
    private void reschedulePushers(final long accountId, final JobParameters jobParameters) {
        synchronized (mThreadPoolLock) {
            ensureThreadPool();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "reschedulePushers()");

                    Account[] accounts = getAccount();
                    // With no accounts at all, nothing can push, so the service is torn down
                    // before any runner is created.
                    if (accounts == null || accounts.length == 0) {
                        stopPushService();
                        LogUtils.w(TAG, "jobFinished: " + jobParameters.getJobId());
                        return;
                    }

                    if (accountId != ALL_ACCOUNTS) {
                        for (Account account : accounts) {
                            if (account.getId() != accountId) {
                                continue;
                            }
                            if (account.getSyncInterval() == Account.CHECK_INTERVAL_PUSH && isImapProtocol(account)) {
                                startAccountPush(account);
                            }
                            break;
                        }
                    } else {
                        for (Account account : accounts) {
                            if (account.getSyncInterval() != Account.CHECK_INTERVAL_PUSH) {
                                continue;
                            }
                            if (isImapProtocol(account)) {
                                startAccountPush(account);
                            }
                        }
                    }

                    // The size is read under the map lock so no concurrent put can happen between
                    // the check and the teardown.
                    synchronized (folderPushers) {
                        if (folderPushers.size() == 0) {
                            stopPushService();
                            LogUtils.d(TAG, "jobFinished: " + jobParameters.getJobId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Discards the tasks queued on mThreadPool and drops the reference, so the next job gets a
     * fresh pool from ensureThreadPool. cancelAll then cancels whatever is still in currentJobs.
     * Callers that have already called finishJob are no longer in that set.
     */
    private void stopPushService() {
        synchronized (mThreadPoolLock) {
            if (mThreadPool != null && !mThreadPool.isShutdown()) {
                mThreadPool.shutdownNow();
            }
            mThreadPool = null;
        }
        cancelAll();
    }

    private void startAccountPush(Account account) {
        // The watchdog alarm is re-armed before the mailbox query, so it is set even when creating
        // a store throws.
        Context application = EmailApplication.getInstance();
        alarmAccount(application, account.mId);
        try {
            LogUtils.i(TAG, "startAccountPush()");
            // Only mailboxes returned as syncable without the outbox get runners.
            Mailbox[] pushnFolders = Mailbox.getMailboxesForSyncWithoutOutbox(getApplicationContext()
                    .getContentResolver(), account.getId());
            for (Mailbox pushFolder : pushnFolders) {
                ImapStore imapStore = (ImapStore)ImapStore.getInstance(account,getApplicationContext());
                ImapPushFolder folderPusher = folderPushers.get(pushFolder.mId);
                // Mailboxes that already have a runner are left alone, so calling this again for
                // the same account starts nothing twice. A MessagingException from getInstance
                // skips the remaining mailboxes.
                if (folderPusher == null) {
                    folderPusher = new ImapPushFolder(imapStore, pushFolder.mServerId,pushFolder.mId);
                    mFolderPushThreadPool.execute(folderPusher);
                    folderPushers.put(pushFolder.mId, folderPusher);
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one mailbox's runner only if the account exists, uses the push interval, is IMAP and
     * has push support, and only if the mailbox exists, is syncable and has a non-zero interval.
     * Each early return still reaches the finally block, so the job is always finished.
     */
    private void startFolderPush(final long accountID, final long mailboxID, final JobParameters jobParameters) {
        synchronized (mThreadPoolLock) {
            ensureThreadPool();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.d(TAG, "startFolderPush accountID = " + accountID + " and MailboxID = " + mailboxID);
                        Account account = Account.restoreAccountWithId(getApplicationContext(), accountID);
                        if (account == null
                                || account.getSyncInterval() != Account.CHECK_INTERVAL_PUSH
                                || !isImapProtocol(account)) {
                            return;
                        }
                        if (!accountHasSupportImapPush(getApplicationContext(), account.getEmailAddress())) {
                            return;
                        }
                        Mailbox mailbox = Mailbox.restoreMailboxWithId(getApplicationContext(), mailboxID);
                        // mailbox may be null
                        if (mailbox == null
                                || !mailbox.isSyncable()
                                || mailbox.mSyncInterval == 0) {
                            return;
                        }
                        synchronized (folderPushers) {
                        ImapPushFolder folderPusher = folderPushers.get(mailbox.mId);
                        if (folderPusher == null) {
                            try {
                                ImapStore imapStore = (ImapStore) ImapStore.getInstance(account, getApplicationContext());
                                folderPusher = new ImapPushFolder(imapStore, mailbox.mServerId, mailbox.mId);
                                mFolderPushThreadPool.execute(folderPusher);
                                folderPushers.put(mailbox.mId, folderPusher);
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A stopped runner is resubmitted as the same object, keeping its map
                            // entry.
                            if(folderPusher.isStoped()) {
                                mFolderPushThreadPool.execute(folderPusher);
                            }
                        }
                        }
                    } finally {
                        LogUtils.d(TAG, "startFolderPush end");
                        finishJob(jobParameters);
                   }
                }
            });
        }
    }

    /**
     * Stops every runner, empties the map and tears down the executor. This job is not finished
     * through finishJob: it is still in currentJobs, so cancelAll inside stopPushService cancels
     * it.
     */
    private void reset(final JobParameters jobParameters) {
        synchronized (mThreadPoolLock) {
            ensureThreadPool();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "reset()");
                    for (Long folderIdStr : folderPushers.keySet()) {
                        ImapPushFolder pushFolder = folderPushers.get(folderIdStr);
                        if (pushFolder != null) {
                            pushFolderStop(pushFolder);
                        }
                    }
                    folderPushers.clear();

                    stopPushService();
                    LogUtils.d(TAG, "reset jobFinished: " + jobParameters.getJobId());
                }
            });
        }
    }

    /**
     * ThreadPoolExecutor.remove drops the runner only if it is still queued, and stop handles one
     * that is already running. The map entry is not touched, so callers remove it when needed.
     */
    private void pushFolderStop(ImapPushFolder pushFolder) {
        if (pushFolder != null) {
            mFolderPushThreadPool.remove(pushFolder);
            pushFolder.stop();
        }
    }


    /**
     * It has the same account and support checks as startFolderPush. When the mailbox is gone,
     * unsyncable or has a zero interval, the runner is stopped but its entry stays, so a later
     * start-folder job finds it stopped and resubmits it. Otherwise an existing runner is
     * refreshed, or a new one is created and started.
     */
    private void refresh(final long accountId, final long mailboxId, final JobParameters jobParameters) {
        synchronized (mThreadPoolLock) {
            ensureThreadPool();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.i(TAG, "refresh imap push, account id = " + accountId);
                        Account account = Account.restoreAccountWithId(getApplicationContext(), accountId);
                        if (account == null
                                || account.getSyncInterval() != Account.CHECK_INTERVAL_PUSH
                                || !isImapProtocol(account)) {
                            return;
                        }

                        if (!accountHasSupportImapPush(getApplicationContext(), account.getEmailAddress())) {
                            return;
                        }

                        synchronized (folderPushers) {
                            ImapPushFolder folderPusher = folderPushers.get(mailboxId);
                            // The mailbox is read inside the map lock, so the lookup and the stop
                            // or create that follows act on the same state.
                            Mailbox mailbox = Mailbox.restoreMailboxWithId(getApplicationContext(), mailboxId);
                            if (mailbox == null || !mailbox.isSyncable() || mailbox.mSyncInterval == 0) {
                                if (folderPusher != null) {
                                    pushFolderStop(folderPusher);
                                }
                                return;
                            }

                            if (folderPusher != null) {
                                folderPusher.refresh();
                            } else {
                                try {
                                    ImapStore imapStore = (ImapStore) ImapStore.getInstance(account, getApplicationContext());
                                    folderPusher = new ImapPushFolder(imapStore, mailbox.mServerId, mailbox.mId);
                                    folderPushers.put(mailboxId, folderPusher);
                                    mFolderPushThreadPool.execute(folderPusher);
                                } catch (MessagingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is logged here, and the finally block still finishes the
                        // job.
                        LogUtils.i(TAG, "refresh error" + e.getMessage());
                    } finally {
                        LogUtils.d(TAG, "job refresh " + jobParameters.getJobId());
                        finishJob(jobParameters);
                    }
                }
            });
        }
    }

    /**
     * Stops and removes the runner for one mailbox, provided the account still exists and is IMAP.
     * The job is finished before the empty check, so the teardown in stopPushService does not
     * cancel it.
     */
    private void stopFolderPush(final long accountId, final long mailboxID, final JobParameters jobParameters) {
        synchronized (mThreadPoolLock) {
            ensureThreadPool();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG
                            , "stop imap push, account Id = " + accountId + " and mailboxID = " + mailboxID);
                    Account account = Account.restoreAccountWithId(getApplicationContext(), accountId);
                    synchronized (folderPushers) {
                        if (account != null) {
                            if (isImapProtocol(account)) {
                                ImapPushFolder pushFolder = folderPushers.get(mailboxID);
                                if (pushFolder != null) {
                                    pushFolderStop(pushFolder);
                                }
                                // The entry is removed even when no runner was present, which does
                                // nothing.
                                folderPushers.remove(mailboxID);
                            }
                        }
                        finishJob(jobParameters);
                        LogUtils.d(TAG, "stopFolderPush jobFinished: " + jobParameters.getJobId());
                        if (folderPushers.size() == 0) {
                            stopPushService();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops and removes the runners for the account's current syncable mailboxes. Runners for
     * mailboxes that no longer appear in that query stay in the map. The job is finished before
     * the empty check so cancelAll does not find it.
     */
    private void stop(final long accountId, final JobParameters jobParameters) {
        synchronized (mThreadPoolLock) {
            ensureThreadPool();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "stop imap push, account Id = " + accountId);
                    Account[] accounts = getAccount();
                    if (accounts == null || accounts.length == 0) {
                        finishJob(jobParameters);
                        return;
                    }
                    synchronized (folderPushers) {
                        for (Account account : accounts) {
                            if (account.getId() != accountId) {
                                continue;
                            }
                            if (isImapProtocol(account)) {
                                Mailbox[] pushFolders = Mailbox.getMailboxesForSyncWithoutOutbox(getApplicationContext()
                                        .getContentResolver(), account.getId());
                                for (Mailbox pushFolder : pushFolders) {
                                    ImapPushFolder folderPusher = folderPushers.get(pushFolder.mId);
                                    if (folderPusher != null) {
                                        pushFolderStop(folderPusher);
                                    }
                                    folderPushers.remove(pushFolder.mId);
                                }
                            }
                            break;
                        }
                        LogUtils.d(TAG, "folderPusher.size: " + folderPushers.size());
                        finishJob(jobParameters);
                        if (folderPushers.size() == 0) {
                            stopPushService();
                        }
                    }
                }
            });
        }
    }

    /**
     * False tells JobScheduler not to reschedule. Removing the job from currentJobs keeps
     * cancelAll from cancelling its id later.
     */
    private void finishJob(JobParameters jobParameters) {
        debugJob(jobParameters);
        jobFinished(jobParameters, false);
        currentJobs.remove(jobParameters);
    }

    @Override
    public void unbindService(ServiceConnection conn){
        try {
            super.unbindService(conn);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Job debug logging is disabled.
    private void debugJob(JobParameters params) {
    }
}
