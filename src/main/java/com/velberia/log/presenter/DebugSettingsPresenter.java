package com.velberia.log.presenter;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.norvavio.mail.domain.DomainHelper;
import com.norvavio.mail.work.TestWorker;
import com.velberia.email.activity.setup.AttachmentPathManagerActivity;
import com.velberia.log.utils.DebugSettingsPreference;
import com.velberia.log.utils.LogUtility;
import com.velberia.log.utils.LogUtils;
import com.velberia.log.view.IDebugSettingsView;
import com.velberia.mail.utils.ThreadPoolUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The debug settings page's logic (written from DebugSettingsFragment, its one caller): a changed
 * switch or term is shown at once and marked for saving when the page pauses; the page's actions
 * (the log folder, copies of the databases, the domain configuration, the scheduled jobs) and the
 * periodic sync recording.
 */
public class DebugSettingsPresenter {
    private static final String TAG = "DebugSettingsPresenter";
    private static final String RECORD_PERIODIC_WORK = "record_periodic";

    private final IDebugSettingsView mView;
    private boolean mDataChange;

    public DebugSettingsPresenter(IDebugSettingsView view) {
        mView = view;
    }

    /** Whether a setting changed since the page opened. */
    public boolean getDataChange() {
        return mDataChange;
    }

    public void onPreferenceChange(Context context, String key, Object value) {
        mDataChange = true;
        mView.updateUI(key, value);
    }

    public void onPreferenceClick(Activity activity, String key) {
        final Context context = activity.getApplicationContext();
        switch (key) {
            case "log_save_path":
                Intent intent = new Intent(activity, AttachmentPathManagerActivity.class);
                intent.putExtra(AttachmentPathManagerActivity.CHANGE_PATH_TYPE,
                        AttachmentPathManagerActivity.CHANGE_LOG_SAVE_PATH);
                activity.startActivityForResult(intent, AttachmentPathManagerActivity.CHANGE_LOG_SAVE_PATH);
                break;
            case "output_db":
                ThreadPoolUtil.getCommonThreadPool().execute(() -> {
                    for (String name : context.databaseList()) {
                        copyToLogFolder(context, context.getDatabasePath(name));
                    }
                });
                break;
            case "output_receive_time":
                ThreadPoolUtil.getCommonThreadPool().execute(
                        () -> copyToLogFolder(context, context.getDatabasePath("ReceiveTime.db")));
                break;
            case "update_domain":
                ThreadPoolUtil.getCommonThreadPool().execute(() -> new DomainHelper(context).checkDomain());
                break;
            case "print_schduler":
                JobScheduler scheduler = context.getSystemService(JobScheduler.class);
                if (scheduler != null) {
                    for (JobInfo job : scheduler.getAllPendingJobs()) {
                        LogUtils.i(TAG, "scheduled job %d: %s, period %d ms", job.getId(),
                                job.getService().getClassName(), job.getIntervalMillis());
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Each periodic sync recorded (TestWorker every 15 minutes) while on; off cancels it. */
    public void recordPeriodic(boolean record, Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        if (record) {
            workManager.enqueueUniquePeriodicWork(RECORD_PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(TestWorker.class, 15, TimeUnit.MINUTES).build());
        } else {
            workManager.cancelUniqueWork(RECORD_PERIODIC_WORK);
        }
    }

    /** The log output as the page leaves it; saved files older than the term are deleted. */
    public void refreshLogSetting(boolean printLog, boolean saveToDisk, String logSaveTerm, String logPath) {
        LogUtils.initLogPrint(printLog, saveToDisk);
        int days = Integer.parseInt(logSaveTerm);
        if (days != -1) {
            LogUtility.delOverdueFile(days, logPath);
        }
    }

    private static void copyToLogFolder(Context context, File file) {
        if (!file.isFile()) {
            return;
        }
        File dir = new File(DebugSettingsPreference.getInstance().getLogFilePath(context));
        dir.mkdirs();
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(new File(dir, file.getName()))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtils.w(TAG, e, "copy of %s failed", file.getName());
        }
    }
}
