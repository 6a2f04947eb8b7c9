package com.android.email.syncnconnect.utils;

import com.android.email.mail.transport.DiscourseLogger;

import java.io.PrintWriter;

/**
 *
 * Stats for Sync and Connect API.
 *
 *
 */
public class SncAPILogStats {

    /**
     * Null until initStats is called; every method below checks for that before logging.
     */
    static DiscourseLogger sSncAPIStats = null;

    // Defeat instantiation
    private SncAPILogStats() {
    }

    public static void initStats() {
        // Each call replaces the logger and discards earlier history; the history size is 100.
        sSncAPIStats = new DiscourseLogger(100 /* Size of History */, true /* Live Display */);
    }

    public static void dumpStats() {
        if (sSncAPIStats != null)
            sSncAPIStats.logLastDiscourse(true);
    }

    public static void dumpStats(PrintWriter pw) {
        // The header prints even when stats were never initialized.
        pw.println("SNC API History:");
        if (sSncAPIStats != null)
            sSncAPIStats.logLastDiscourse(pw, "  ");
    }

    public static void logStats(String statsToLog) {
        try {

            DiscourseLogger curSncAPILogger = sSncAPIStats;
            if (curSncAPILogger != null) {

                // First parse and trim off the url prefix
                String[] sncApi = null;
                if (statsToLog.contains("http")) {
                    if (statsToLog.contains("styles")) {
                        sncApi = statsToLog.split("styles");
                    }
                    else {
                        sncApi = statsToLog.split("snc");
                    }
                    statsToLog = sncApi[1];
                }
                sSncAPIStats.logString(statsToLog);
            }
        } catch (Exception exp) {
            // This is an API stat - do not affect normal functionality
        }
    }


}
