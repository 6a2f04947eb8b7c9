package com.velberia.log.printer;

import android.util.Log;

/** Prints each message to the Android log, at its level and under its tag. */
public class AndroidLogPrintStratrgy implements PrinterStrategy {

    @Override
    public void logMessage(int logLevel, String tag, String msg) {
        Log.println(logLevel, tag, msg);
    }
}
