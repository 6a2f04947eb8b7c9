/*
 * Logs each message both to the platform log and to a rotating file. Each public method writes to
 * logcat either always or only when Email.DEBUG is set, then always calls enqueueLog, which posts
 * a LogInfo to one background HandlerThread. All LogInfo runs happen on that single thread in post
 * order, so logBuffer and the log files are touched only there. LogInfo formats one line per
 * message and lets the buffer grow to 2048 characters. It then appends the buffer to email_log,
 * rotating that file once it passes 20 MiB.
 */
package com.android.emailcommon.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.android.email.Email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogUtils {
    /**
     * Handler of the background thread started in the static block; every LogInfo is posted to it.
     */
    private static Handler workerHandler;
    /**
     * Formatted lines waiting to be appended to the log file. They are flushed and cleared by
     * LogInfo.run.
     */
    private static StringBuffer logBuffer;

    static {
        HandlerThread logThread = new HandlerThread("LogThread");
        logThread.start();
        workerHandler = new Handler(logThread.getLooper());
        logBuffer = new StringBuffer("");
    }

    public static void debugIfEnabled(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
        enqueueLog(tag, message);
    }

    public static void debugAlways(String tag, String message) {
        Log.d(tag, message);
        enqueueLog(tag, message);
    }

    public static void errorIfEnabled(String tag, String message) {
        if (isDebugEnabled()) {
            Log.e(tag, message);
        }
        enqueueLog(tag, message);
    }

    public static void errorWithException(String tag, String message, Throwable t) {
        errorWithStackTrace(isDebugEnabled(), tag, message, t);
    }

    /**
     * The stack trace is appended before either output, so the file copy gets the trace even when
     * test is false and logcat is skipped.
     */
    public static void errorWithStackTrace(boolean test, String tag, String message, Throwable t) {
        message = message + "\n" + Log.getStackTraceString(t);
        if (test) {
            Log.e(tag, message);
        }
        enqueueLog(tag, message);
    }

    public static void errorAlways(String tag, String message) {
        Log.e(tag, message);
        enqueueLog(tag, message);
    }

    public static void errorAlwaysWithStack(String tag, String message, Throwable t) {
        errorWithStackTrace(true, tag, message, t);
    }

    public static void infoIfEnabled(String tag, String message) {
        if (isDebugEnabled()) {
            Log.i(tag, message);
        }
        enqueueLog(tag, message);
    }

    public static void infoAlways(String tag, String message) {
        Log.i(tag, message);
        enqueueLog(tag, message);
    }

    public static boolean isDebugEnabled() {
        return Email.DEBUG;
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
        enqueueLog(tag, message);
    }

    public static void warnIfEnabled(String tag, String message) {
        if (isDebugEnabled()) {
            Log.w(tag, message);
        }
        enqueueLog(tag, message);
    }

    /**
     * Unlike the error variants, logcat receives the throwable separately. The stack trace is
     * appended to the text only for the file copy.
     */
    public static void warnWithException(String tag, String message, Throwable t) {
        if (isDebugEnabled()) {
            Log.w(tag, message, t);
        }
        message = message + "\n" + Log.getStackTraceString(t);
        enqueueLog(tag, message);
    }

    public static void warnAlways(String tag, String message) {
        Log.w(tag, message);
        enqueueLog(tag, message);
    }


    /**
     * Returns at once. The date is taken here, so the timestamp reflects when the call was made,
     * not when the background thread writes it.
     */
    public static void enqueueLog(String tag, String message) {
        workerHandler.post(new LogInfo(tag, message, new Date()));
    }


    static class LogInfo implements Runnable {
        private final String tag;
        private final String message;
        private final Date date;
        private final long pid;
        private final long tid;

        LogInfo(String tag, String message, Date date) {
            this.tag = tag;
            this.message = message;
            this.date = date;
            // pid and tid are read in the constructor, on the caller's thread, so the line names
            // the thread that logged rather than the log thread.
            this.pid = android.os.Process.myPid();
            this.tid = android.os.Process.myTid();
        }

        /**
         * Returns every name starting with email_log, including the live email_log file itself, or
         * null if the directory cannot be listed.
         */
        private String[] listLogFiles(File logDir) {
            String[] fileNames = logDir.list();
            if (fileNames == null) {
                return fileNames;
            }
            List<String> logFileNames = new ArrayList<String>(fileNames.length);
            for (String name : fileNames) {
                if (name.startsWith("email_log")) {
                    logFileNames.add(name);
                }
            }
            fileNames = logFileNames.toArray(new String[logFileNames.size()]);
            return fileNames;
        }

        /**
         * Returns the file to append to, or null if the directory or file cannot be created. The
         * directory path is relative, so it resolves against the process working directory.
         */
        private File openLogFile() throws IOException {
            File logDir = new File("sdcard/Android/data/com.android.email/logs/");
            if (!logDir.exists()) {
                if (!logDir.mkdirs()) {
                    Log.e("LogUtils", "Create log dir fail.");
                    return null;
                }
            }
            File logFile = new File("sdcard/Android/data/com.android.email/logs/", "email_log");
            // 超过20M时，若已有5个及以上日志文件则删除时间戳最早的一个，再把当前日志改名归档
            if (logFile.length() > (20 << 20)) {
                String[] nameFiles = listLogFiles(logDir);
                if (nameFiles.length >= 5) {
                    // min starts at the current time, so only archived names whose numeric suffix
                    // is not above now can be chosen. Names that fail to parse are skipped.
                    long min = System.currentTimeMillis();
                    for (String name : nameFiles) {
                        // 归档文件名形如 email_log.<时间戳>
                        String[] names_array = name.split("\\.");
                        if (names_array != null && names_array.length == 2 && !TextUtils.isEmpty(names_array[1])) {
                            try {
                                long n = Long.parseLong(names_array[1]);
                                if (n <= min) {
                                    min = n;
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                    File delFile = new File("sdcard/Android/data/com.android.email/logs/", "email_log." + min);
                    if (delFile.exists()) {
                        delFile.delete();
                    }
                }
                File finalLogFile = new File("sdcard/Android/data/com.android.email/logs/", "email_log." + System.currentTimeMillis());
                logFile.renameTo(finalLogFile);
            }
            // After a rename, or on first use, a fresh empty email_log is created.
            if (!logFile.exists()) {
                if (!logFile.createNewFile()) {
                    Log.e("LogUtils", "Create email_log fail.");
                    return null;
                }
            }
            return logFile;
        }

        @Override
        public void run() {
            try {
                if (logBuffer != null) {
                    SimpleDateFormat dateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String timestamp = dateFormat.format(date);
                    // Each entry becomes one line of the form [yyyy-MM-dd HH:mm:ss.SSS] [pid-tid]
                    // tag: message, ended by CRLF.
                    logBuffer.append('[')
                            .append(timestamp).append(']').append(' ');
                    logBuffer.append('[').append(pid).append('-').append(tid).append(']')
                            .append(' ');
                    logBuffer.append(tag).append(':').append(' ');
                    logBuffer.append(message).append("\r\n");

                    // Writes happen only once 2 * 1024 = 2048 characters have built up, so the
                    // newest lines stay in memory until then. If the write throws, setLength is
                    // skipped and the text goes out with the next flush. If openLogFile returns
                    // null, the buffer is still cleared and those lines are dropped.
                    if (logBuffer.length() >= 2 * 1024) {
                        File file = openLogFile();
                        if (file != null) {
                            FileOutputStream fos = new FileOutputStream(file, true);
                            try {
                                // getBytes encodes with the platform default charset.
                                fos.write(logBuffer.toString().getBytes());
                            } finally {
                                fos.close();
                            }
                        }
                        logBuffer.setLength(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
