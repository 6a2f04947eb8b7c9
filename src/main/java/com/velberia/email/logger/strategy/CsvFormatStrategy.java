package com.velberia.email.logger.strategy;

import android.os.HandlerThread;
import android.util.Log;

import com.velberia.email.EmailApplication;
import com.velberia.email.logger.LogUtils;
import com.velberia.log.printer.DiskLogPrinterStratrgy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each message as a CSV line (time in milliseconds, the time, level, tag, message; line breaks of the
 * message kept out of the line) appended to the log file on a logger thread, a new file after 5 MB.
 */
public class CsvFormatStrategy implements FormatStrategy {
    private static final int MAX_BYTES = 5 * 1024 * 1024;

    private final DiskLogPrinterStratrgy printer;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US);

    private CsvFormatStrategy(Builder builder) {
        HandlerThread thread = new HandlerThread("CsvLogger");
        thread.start();
        printer = new DiskLogPrinterStratrgy(new DiskLogPrinterStratrgy.WriteHandler(thread.getLooper(),
                builder.filePath, builder.fileName, MAX_BYTES));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        long now = System.currentTimeMillis();
        String line = now + "," + dateFormat.format(new Date(now)) + "," + level(priority) + ","
                + (tag == null ? LogUtils.DEFAULT_TAG : tag) + "," + message.replace("\n", " <br> ") + "\n";
        printer.log(priority, tag, line);
    }

    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "VERBOSE";
            case Log.DEBUG: return "DEBUG";
            case Log.INFO: return "INFO";
            case Log.WARN: return "WARN";
            case Log.ERROR: return "ERROR";
            default: return "ASSERT";
        }
    }

    public static final class Builder {
        String filePath;
        String fileName = LogUtils.FILE_LOG_NAME;

        private Builder() {
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** A folder not given is the log folder, a relative one is taken in the app's external files folder. */
        public CsvFormatStrategy build() {
            if (filePath == null) {
                filePath = LogUtils.FILE_LOG_PATH;
            }
            if (!new File(filePath).isAbsolute()) {
                File base = EmailApplication.getInstance().getExternalFilesDir(null);
                filePath = new File(base, filePath).getAbsolutePath();
            }
            return new CsvFormatStrategy(this);
        }
    }
}
