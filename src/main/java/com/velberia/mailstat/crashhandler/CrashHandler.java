/*
 * Records uncaught exceptions as .err property files in the app's private files directory and
 * reports them on the next init. init installs this singleton as the default handler, keeping the
 * previous one, then starts a thread that sends each leftover file through
 * KsoStatAgent.sendCrashInfo and deletes it. On a crash, the stack trace plus time, foreground
 * state, ROM and version are written to a new file before the previous handler runs and the
 * process is killed. Writing and uploading lock the same singleton, so they never overlap.
 */
package com.velberia.mailstat.crashhandler;

import android.content.Context;

import com.velberia.mailstat.Utility;
import com.velberia.mailstat.agent.KsoStatAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.zip.CRC32;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * File names are this prefix, the version name, "-", the crash time in milliseconds, and
     * CRASH_REPORTER_EXTENSION.
     */
    public static final String CRASH_MARK = "crash-" ;
    /**
     * Any stack text containing this word is dropped without writing a file.
     */
    public static final String CLOSE_GUARD = "CloseGuard" ;
    public static final String CRASH_REPORTER_EXTENSION = ".err";

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * The holder class defers creating the singleton until getInstance is first called, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static CrashHandler sInstance = new CrashHandler();
    }

    private CrashHandler() {
        // Captured once at construction, before init replaces the default, so uncaughtException
        // can still delegate to the prior handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Any exception here, including a null context, is swallowed; if it happens before
     * setDefaultUncaughtExceptionHandler, no handler is installed.
     */
    public void init(Context context) {
        try {
            mContext = context.getApplicationContext();
            Thread.setDefaultUncaughtExceptionHandler(this);
            collectUnPushedCrashInfoToDataBase();
        } catch (Exception e) {
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written first because killProcess below ends the process.
        handleException(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else if (ex != null) {
            ex.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private synchronized void handleException(Throwable ex) {
        if (ex == null) {
            return;
        }
        saveCrashInfoToFile(ex);
    }

    /**
     * Returns bare file names, not paths, of files ending in .err; null when the files directory
     * is missing.
     */
    public static String[] getCrashFiles(Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir == null || !filesDir.exists()) {
            return null;
        }
        return filesDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(CRASH_REPORTER_EXTENSION);
            }
        });
    }

    private void collectUnPushedCrashInfoToDataBase() {
        // Report crash files left from earlier runs, then delete them
        new Thread() {
            public void run() {
                synchronized (CrashHandler.getInstance()) {
                    String[] crashFiles = getCrashFiles(mContext);
                    if (crashFiles != null) {
                        for (String crashFilename : crashFiles) {
                            Properties crashInfo = new Properties();
                            try (InputStream in = mContext.openFileInput(crashFilename)) {
                                crashInfo.load(in);
                                KsoStatAgent.sendCrashInfo(crashInfo);
                                // Delete the .err file
                                File crashFile = new File(mContext.getFilesDir(), crashFilename);
                                // Deletion happens only after loading and sending succeed, so a
                                // file that fails either step is kept and retried on a later init.
                                crashFile.delete();
                            } catch (Exception e) {
                                // This method is a nice-to-have and should avoid
                                // disrupting normal app use.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * crash收集
     * @param ex 异常信息
     */
    private String saveCrashInfoToFile(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Appends each nested cause's own trace after the top-level one, walking getCause until it
        // returns null.
        Throwable cause = ex.getCause();
        // 循环cause获取最底层的错误信息
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        if (result.contains(CLOSE_GUARD)) {
            return null; // CloseGuard reports are ignored
        }
        final String fileName;
        printWriter.close();
        try {
            final long crashTime = System.currentTimeMillis();
            final int appState = Utility.isAppOnForeground(mContext) ? 1 : 0;
            final String romInfo = Utility.getMIUIVersion();
            Properties properties = new Properties();
            properties.put("stackTrace", result);
            properties.put("crashTime", String.valueOf(crashTime));
            properties.put("appState", String.valueOf(appState));
            properties.put("romInfo", romInfo);
            // A null version name makes Properties.put throw NullPointerException, which the catch
            // turns into a null return with no file written.
            properties.put("crashVersion", Utility.getAppVersionName(mContext));

            // Example: version "1.2" and crash time 12345 give "crash-1.2-12345.err".
            fileName = CRASH_MARK + Utility.getAppVersionName(mContext) + "-" + crashTime + ".err";
            FileOutputStream fileOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            properties.store(fileOutputStream, "");
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileName;
    }

    private String CRC32Hash(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes());
        return String.valueOf(crc.getValue());
    }
}
