package com.velberia.email.logger.adapter;

import com.velberia.email.logger.LogUtils;
import com.velberia.email.logger.strategy.CsvFormatStrategy;
import com.velberia.email.logger.strategy.FormatStrategy;

/**
 * Writes the messages to a log file through its format strategy (by default CSV lines in the app's log file,
 * {@link LogUtils#FILE_LOG_PATH}/{@link LogUtils#FILE_LOG_NAME}); it takes every message unless a subclass says
 * otherwise.
 */
public class DiskLogAdapter implements LogAdapter {
    private final FormatStrategy formatStrategy;

    public DiskLogAdapter() {
        this(CsvFormatStrategy.newBuilder().build());
    }

    public DiskLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
