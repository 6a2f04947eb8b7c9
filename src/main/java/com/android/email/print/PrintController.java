/*
 * Exports a stored email message to an RFC 822 .eml file in a print folder on external storage,
 * then hands that file to a print service through an intent. printMessage runs its checks in
 * order: the message id, whether external storage is mounted, and whether there is enough free
 * space. At the first failure it posts an error notification and stops; otherwise it makes sure
 * the folder exists and starts EmlExporterTask. The task calls doExportEmlEntry off the UI thread
 * while a wake lock is held, then onSuccess either reports a save failure or calls
 * startPrintService. startPrintService deletes the file if no service accepts the intent.
 */
package com.android.email.print;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.android.email.R;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Print controller.
 */
public class PrintController {

    private static final String TAG = "PrintController";
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static PrintController sInstance;
    private final Context mContext;

    protected PrintController(final Context context) {
        // Keeps the application context rather than the caller's, so the statically held instance
        // keeps no reference to an activity that may be destroyed.
        mContext = context.getApplicationContext();
    }

    /*
     * Singleton instance
     */
    public static synchronized PrintController getInstance(final Context context) {
        // The first caller's context builds the instance, and later calls ignore their argument
        // and get the same object. synchronized stops two first calls from building two instances.
        if (sInstance == null) {
            sInstance = new PrintController(context);
        }
        return sInstance;
    }

    public void printMessage(String subject, long messageId) {
        // -1 marks a message that was not found. The checks run in order, so only the first
        // failure is reported.
        if (-1 == messageId) {
            PrintHelper.sendNotification(R.string.zz_dell_print_message_not_found,
                    R.string.zz_dell_print_dialog_print_msg, mContext.getApplicationContext(),
                    R.mipmap.ic_launcher_email);
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            PrintHelper.sendNotification(R.string.zz_dell_print_sd_not_available,
                    R.string.zz_dell_print_dialog_print_msg, mContext.getApplicationContext(),
                    R.mipmap.ic_launcher_email);
        } else if (!ensureStorageCapacity(PrintHelper.LOW_STORAGE_THRESHOLD)) {
            // Reached when free space is at or below the 20 MiB threshold, or when the storage
            // statistics could not be read.
            PrintHelper.sendNotification(R.string.zz_dell_storage_space_low,
                    R.string.zz_dell_print_dialog_print_msg, mContext.getApplicationContext(),
                    R.mipmap.ic_launcher_email);
        } else {
            File printDir = new File(Environment.getExternalStorageDirectory(),
                    PrintHelper.PRINT_DIR);
            // The result of mkdir is not checked. If the folder is still missing, createNewFile
            // throws inside the export and the task reports a save failure.
            if (!printDir.isDirectory()) {
                printDir.mkdir();
            }
            // The export and its follow-up happen in the task, so this method returns before the
            // file is written.
            new EmlExporterTask(subject, messageId, printDir).executeParallel();
        }
    }

    /**
     * Returns the written file on success. On failure it returns a File that has been deleted, or
     * null if the failure came before a name was chosen, so callers test exists() to tell the two
     * apart.
     */
    private File doExportEmlEntry(String subject, long messageId, File dirTo) {
        File emlFile = null;
        OutputStream os = null;
        final PowerManager pm = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE));
        // A dim-screen wake lock keeps the device awake during the write. ON_AFTER_RELEASE keeps
        // the screen on a little after release.
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);

        try {
            wakeLock.acquire();
            // export eml file into dirTo
            // format: Email-timestamp.eml
            while (true) {
                // The name depends only on the current time in milliseconds, so a retry gets a new
                // name once the clock has moved on.
                String filePath = getEmlFileName(subject);
                emlFile = new File(dirTo, filePath);

                // name already taken, retry with a new timestamp
                if (!emlFile.createNewFile()) {
                    // createNewFile returns false when the name already exists, so the loop tries
                    // again. Exceptions such as a missing folder leave the loop through the catch.
                    continue;
                }
                // start to write stream as RFC822 format
                os = new FileOutputStream(emlFile);
                // Any exception while writing lands in the catch, which deletes the partly written
                // file.
                Rfc822Output.writeTo(mContext.getApplicationContext(), messageId, os, false, true);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (emlFile != null && emlFile.exists()) {
                // Deleting the partial file makes onSuccess see a missing file and report a save
                // failure.
                emlFile.delete();
            }
        } finally {
            if (os != null) {
                try {
                    // Closed in finally so the stream is released whether or not writing worked. A
                    // failed close is ignored, and the file is still returned.
                    os.close();
                } catch (IOException e) {
                    // ignore it
                }
            }
            // release wake lock
            wakeLock.release();
        }
        return emlFile;
    }

    /**
     * Builds Email-<millis>.eml, for example Email-123456789.eml; the subject argument does not
     * change the name.
     */
    private String getEmlFileName(String subject) {
        StringBuffer emlFileName = new StringBuffer();
        emlFileName.append("Email-");
        // use timestamp avoid confliction
        emlFileName.append(System.currentTimeMillis());
        emlFileName.append(".eml");
        return emlFileName.toString();
    }

    /**
     * Sends the file as a file Uri with MIME type message/rfc822, with the subject as the
     * displayName extra and the deleteFile extra set to true.
     */
    private void startPrintService(String subject, File emlFile) {
        Intent intent = new Intent();
        intent.setAction(PrintHelper.ACTION_PRINT);
        intent.setType(PrintHelper.MIME_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(emlFile));
        intent.putExtra(PrintHelper.INTENT_PRINT_NAME_EXTRA_KEY, subject);
        intent.putExtra(PrintHelper.INTENT_PRINT_DELETE_EXTRA_KEY, true);

        // start service
        if (null == mContext.getApplicationContext().startService(intent)) {
            // component is disabled
            PrintHelper.sendNotification(R.string.zz_dell_print_print_service_disabled,
                    R.string.zz_dell_print_dialog_print_msg, mContext.getApplicationContext(),
                    R.mipmap.ic_launcher_email);
            // startService returned null, so no service took the intent; the file is removed here
            // so it does not stay in the print folder.
            emlFile.delete();
            if (PrintHelper.DELL_DEBUG) {
                PrintHelper.logd("Service not started, "
                        + "print service component is disabled or restricted by device manager");
            }
        }
    }

    /**
     * Returns true only when free bytes on external storage exceed the limit; an equal amount
     * counts as too little. Any exception, such as unreadable storage, gives false.
     */
    private boolean ensureStorageCapacity(long availableSpaceLimit) {
        boolean available = true;
        try {
            StatFs stat =
                    new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The cast comes before the multiply so the product is a long. For example, 10,000
            // blocks of 4,096 bytes gives 40,960,000 bytes, which is above the 20,971,520-byte
            // threshold.
            long availableSpace = (long)stat.getAvailableBlocks() * stat.getBlockSize();

            if (PrintHelper.DELL_DEBUG) {
                PrintHelper.logd("Checking storage, available space left:" + availableSpace
                        + ", required space:" + availableSpaceLimit);
            }
            if (availableSpace <= availableSpaceLimit) {
                available = false;
            }
        } catch (Exception e) {
            available = false;
            PrintHelper.loge("Fail to access external storage");
        }
        return available;
    }

    /**
     * Carries the export arguments to the background thread and handles the result on completion.
     */
    private class EmlExporterTask extends EmailAsyncTask<Void, Void, File> {

        private String mSubject;
        private long mMessageId;
        private File mDirTo;

        public EmlExporterTask(String subject, long messageId, File dirTo) {
            super(new EmailAsyncTask.Tracker());
            mSubject = subject;
            mMessageId = messageId;
            mDirTo = dirTo;
        }

        @Override
        protected File doInBackground(Void... params) {
            return doExportEmlEntry(mSubject, mMessageId, mDirTo);
        }

        @Override
        protected void onSuccess(File file) {
            // On failure doExportEmlEntry returns either null or a file that no longer exists, so
            // both count as a save error.
            if (null == file || !file.exists()) {
                // got error, return
                PrintHelper.sendNotification(R.string.zz_dell_print_save_file_failed,
                        R.string.zz_dell_print_dialog_print_msg,
                        mContext.getApplicationContext(), R.mipmap.ic_launcher_email);
            } else {
                startPrintService(mSubject, file);
            }
            super.onSuccess(file);
        }
    }
}
