/*
 * Stand-in for the SLP SDK's log (com.sybetro.library.common.log.Logs), which is not served by any registry: its logger
 * writes to the platform log.
 */
package com.sybetro.library.common.log;

import android.util.Log;

public final class Logs {
    public static final Logger logger = new Logger();

    private Logs() {
    }

    public static final class Logger {
        public void log(String msg) {
            Log.d("Slp", String.valueOf(msg));
        }
    }
}
