package com.velberia.log.adapter;

import android.util.Log;

import com.velberia.log.printer.AndroidLogPrintStratrgy;
import com.velberia.log.printer.PrinterStrategy;

/**
 * Sends messages to the Android log through a PrinterStrategy; build() always supplies one.
 */
public class AndroidLogPrinterAdapter extends LoggerPrinterAdapter {

    PrinterStrategy logStrategy;

    private AndroidLogPrinterAdapter(Builder builder) {
        this.logStrategy = builder.logStrategy;
    }

    /**
     * Only messages of level INFO and above are passed on.
     *
     * @param priority Android log level
     *                 {@link android.util.Log#VERBOSE}, {@link android.util.Log#INFO}, {@link android.util.Log#WARN}, {@link android.util.Log#ERROR}
     * @param tag      Explicit or inherited tag may be used.
     * @param message  human readable message to be logged.
     */
    @Override public void log(int priority, String tag, String message) {
        // DEBUG and VERBOSE are dropped here; INFO, WARN, ERROR and ASSERT reach the strategy.
        if (logStrategy != null && priority >= Log.INFO) {
            logStrategy.log(priority, tag, message);
        }
    }

    /**
     * Owns no thread or file, so there is nothing to release.
     */
    @Override
    public void stopSelf() {

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        PrinterStrategy logStrategy;

        public AndroidLogPrinterAdapter build() {
            if (logStrategy == null) {
                logStrategy = new AndroidLogPrintStratrgy();
            }
            return new AndroidLogPrinterAdapter(this);
        }
    }
}
