package com.android.email.dbbackup.backupUtil.job;

import android.content.Context;

import com.android.email.dbbackup.backupUtil.Lock;
import com.android.email.dbbackup.backupUtil.file.FileUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * One backup or restore run of the email databases (JobBackup, JobRestore): doAction runs the
 * steps in order (start, prepare, is-exist, verify list, verify memory, verify data, clear, job,
 * post-job, complete) and stops at the first that returns an error code; the run is then undone
 * through onRecovery. The callback hears of errors, progress and the end. One run at a time
 * (Lock).
 */
public abstract class Job {

    /** Hears how a run of the given type (0: backup, 1: restore) goes. */
    public interface Callback {
        void onReport(int opType, int opResult);

        void onError(int opType, int errNo);

        void onProgress(int opType, int progress);
    }

    private static final String ZIP_NAME = "EmailBackup.zip";

    private final Context mJobContext;
    private final int mStorage;
    private Callback mCallback;
    private String mTarget;

    /** The folder backed up and restored: the app's databases. */
    protected final File mDataRoot;
    /** Where a restore unpacks the files before they replace those of mDataRoot. */
    protected final File mTempRoot;
    /** Which files of mDataRoot are listed; null: all. */
    protected FileFilter mBackupFilter;
    /** The version the file list is written with. */
    protected int mVersion = 1;
    protected int mCount;
    protected int mTotal;
    /** Progress of a file's copy; a step's own progress goes through sendProgress. */
    protected final FileUtil.OnProgressCallback myProgressCb = new FileUtil.OnProgressCallback() {
        @Override
        public void onProgress(int index, int current, int total) {
        }
    };

    /** storage: 1 keeps the backup in the app's folder of the shared storage, else in its own files. */
    public Job(Context context, int storage) {
        mJobContext = context;
        mStorage = storage;
        mDataRoot = context.getDatabasePath("EmailProvider.db").getParentFile();
        mTempRoot = new File(context.getCacheDir(), "dbbackup");
    }

    /** 0 for a backup, 1 for a restore. */
    abstract int myType();

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** The backup file to restore from, instead of the default one. */
    public void setTarget(String target) {
        mTarget = target;
    }

    public Context getContext() {
        return mJobContext;
    }

    public File getZipFile() {
        if (mTarget != null) {
            return new File(mTarget);
        }
        File dir = mStorage == 1 ? mJobContext.getExternalFilesDir(null) : null;
        return new File(dir != null ? dir : mJobContext.getFilesDir(), ZIP_NAME);
    }

    /** Runs the steps; returns 0, or the error code of the step that failed. */
    public int doAction() {
        synchronized (Lock.lock) {
            Lock.value = 1;
            try {
                int result = runSteps();
                if (result != 0) {
                    onRecovery();
                } else if (mCallback != null) {
                    mCallback.onReport(myType(), 0);
                }
                return result;
            } finally {
                Lock.value = 0;
            }
        }
    }

    private int runSteps() {
        int result = onStart();
        if (result == 0) result = onPrepare();
        if (result == 0) result = onIsExist();
        if (result == 0) result = onVerifyList();
        if (result == 0) result = onVerfiyMemory();
        if (result == 0) result = onVerifyData();
        if (result == 0) result = onClear();
        if (result == 0) result = onJob();
        if (result == 0) result = onPostJob();
        if (result == 0) result = onComplete();
        return result;
    }

    /** Tells the callback of the error and returns its code, for the step to return. */
    protected int sendError(int errNo) {
        if (mCallback != null) {
            mCallback.onError(myType(), errNo);
        }
        return errNo;
    }

    protected void sendProgress(int progress) {
        if (mCallback != null) {
            mCallback.onProgress(myType(), progress);
        }
    }

    protected int onStart() {
        return 0;
    }

    protected int onPrepare() {
        return mTempRoot.isDirectory() || mTempRoot.mkdirs() ? 0 : sendError(18);
    }

    protected int onIsExist() {
        return 0;
    }

    protected int onVerifyList() {
        return 0;
    }

    protected int onVerfiyMemory() {
        return 0;
    }

    protected int onVerifyData() {
        return 0;
    }

    protected int onClear() {
        return 0;
    }

    protected abstract int onJob();

    protected int onPostJob() {
        return 0;
    }

    protected abstract void onRecovery();

    protected abstract int onComplete();
}
