/*
 * Formats each message as one comma-separated line and hands it to a disk printer strategy, whose
 * write handler runs on a dedicated HandlerThread. A line holds the epoch milliseconds, the
 * formatted time, the level name, the tag and the message, and ends with the line separator. The
 * builder fills in defaults for the date, the format and the strategy. When build creates the
 * strategy it also starts the thread, and stopSelf quits that thread's looper.
 */
package com.velberia.log.adapter;

import android.os.HandlerThread;
import android.os.Looper;

import com.android.email.EmailApplication;
import com.velberia.log.printer.DiskLogPrinterStratrgy;
import com.velberia.log.printer.PrinterStrategy;
import com.velberia.log.utils.DebugSettingsPreference;
import com.velberia.log.utils.LogUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiskLogPrinterAdapter extends LoggerPrinterAdapter {

    private static final String NEW_LINE = System.getProperty("line.separator");

    private static final String NEW_LINE_REPLACEMENT = " <br> ";

    private static final String SEPARATOR = ",";

    private final SimpleDateFormat mDateFormat;

    /**
     * One Date is reused for every line. Neither it nor the SimpleDateFormat is thread-safe, so
     * they depend on log being reached through the base class's synchronized log.
     */
    private final Date             mDate;

    private final String           mTag;

    private final PrinterStrategy  mPrinterStratrgy;

    private final Looper           mLooper;

    private DiskLogPrinterAdapter(Builder builder) {
        this.mDateFormat = builder.dateFormat;
        this.mDate = builder.date;
        this.mTag = builder.tag;
        this.mPrinterStratrgy = builder.logStrategy;
        this.mLooper = builder.looper;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String tag, String message) {
        String logTag = formatTag(tag);

        mDate.setTime(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder();

        builder.append(Long.toString(mDate.getTime()))
                .append(SEPARATOR)
                .append(mDateFormat.format(mDate))
                .append(SEPARATOR)
                .append(LogUtility.logLevel(priority))
                .append(SEPARATOR)
                .append(logTag);

        if (message.contains(NEW_LINE)) {
            // a new line would break the CSV format, so we replace it here
            message = message.replaceAll(NEW_LINE, NEW_LINE_REPLACEMENT);
        }

        builder.append(SEPARATOR).append(message).append(NEW_LINE);

        // The strategy receives the composed tag as well as the full line.
        mPrinterStratrgy.log(priority, logTag, builder.toString());
    }

    @Override
    public void stopSelf() {
        // mLooper is null unless build created the default strategy, because the thread is started
        // only in that case. quitSafely lets messages already due finish before the looper stops.
        if (mLooper != null) {
            mLooper.quitSafely();
        }
    }

    /**
     * With the default tag, "Sync" gives "MI_MAIL_LOGGER-Sync". Null, empty or "MI_MAIL_LOGGER"
     * itself gives just "MI_MAIL_LOGGER", so the prefix is never doubled.
     */
    private String formatTag(String tag) {
        if (!LogUtility.isEmpty(tag) && !LogUtility.equals(this.mTag, tag)) {
            return this.mTag + "-" + tag;
        }
        return this.mTag;
    }

    public static final class Builder {
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes, handed to the write handler together with the folder
         * and the file name.
         */
        private static final int MAX_BYTES = 5 * 1024 * 1024;
        Date                  date;
        SimpleDateFormat      dateFormat;
        String                tag  = "MI_MAIL_LOGGER";
        String                fileName = "log";
        PrinterStrategy logStrategy;
        Looper         looper;

        private Builder() {}


        public Builder date(Date val) {
            date = val;
            return this;
        }

        public Builder dateFormat(SimpleDateFormat val) {
            dateFormat = val;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder fileName(String fileName){
            this.fileName=fileName;
            return this;
        }

        public DiskLogPrinterAdapter build() {
            if (date == null) {
                date = new Date();
            }
            if (dateFormat == null) {
                // The default pattern keeps millisecond precision next to the raw milliseconds in
                // the first field.
                dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.CHINA);
            }
            if (logStrategy == null) {
                // The folder comes from the debug settings and is read with the application's base
                // context, so the application must exist before build.
                String folder = DebugSettingsPreference.getInstance().getLogFilePath(EmailApplication.getInstance().getBaseContext());
                HandlerThread thread = new HandlerThread("DiskLogger");
                // The thread must be started before getLooper is called, since getLooper waits for
                // the looper to be ready. The looper is kept so that stopSelf can quit it.
                thread.start();
                looper = thread.getLooper();
                DiskLogPrinterStratrgy.WriteHandler mHandler = new DiskLogPrinterStratrgy.WriteHandler(looper, folder, fileName, MAX_BYTES);
                logStrategy = new DiskLogPrinterStratrgy(mHandler);
            }
            return new DiskLogPrinterAdapter(this);
        }
    }

}
