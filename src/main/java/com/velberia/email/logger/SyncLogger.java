/*
 * Keeps a printer separate from NormalLogger for sync messages. initSyncLogAdapter adds a disk
 * adapter whose CsvFormatStrategy takes its path and file name from LogUtils.SYNC_LOG_PATH and
 * SYNC_LOG_NAME. It filters with the same LogUtils.isLoggable policy. sLog logs through this
 * printer's tagged d method.
 */
package com.velberia.email.logger;

import com.velberia.email.logger.adapter.DiskLogAdapter;
import com.velberia.email.logger.printer.LoggerPrinter;
import com.velberia.email.logger.printer.Printer;
import com.velberia.email.logger.strategy.CsvFormatStrategy;

class SyncLogger {
    private static Printer mSyncPrinter = new LoggerPrinter();

    static void initSyncLogAdapter() {
        mSyncPrinter.addAdapter(new DiskLogAdapter(CsvFormatStrategy.newBuilder().filePath(LogUtils.SYNC_LOG_PATH)
                .fileName(LogUtils.SYNC_LOG_NAME).build()) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return LogUtils.isLoggable(tag, priority);
            }
        });
    }

    static void removeSyncLogAdapter() {
        mSyncPrinter.removeLogAdapter();
    }

    /**
     * This class adds no adapter to the printer until initSyncLogAdapter runs.
     */
    static void sLog(String tag, String message, Object... args) {
        mSyncPrinter.t(tag).d(message, args);
    }
}
