/*
 * Keeps one shared static logger that the SMS receivers create lazily and append to. Until
 * initStats runs, logStats and the no-argument dumpStats do nothing, while the PrintWriter form
 * still prints its header line.
 */
package com.android.email.syncnconnect.receiver;

import com.android.email.mail.transport.DiscourseLogger;

import java.io.PrintWriter;

public class SMSBroadcastUtils {
    /**
     * Stats are captured regarding SMS received from Sync & connect cloud
     * services
     */
    static DiscourseLogger smsStats = null;

    public static void initStats() {
        // Replaces any existing logger, so entries recorded before a second call are dropped.
        smsStats = new DiscourseLogger(24, true);
    }

    public static void dumpStats() {
        if (smsStats != null) {
            smsStats.logLastDiscourse(true);
        }
    }

    public static void dumpStats(PrintWriter writer) {
        writer.println("SNC SMS History:");
        if (smsStats != null) {
            smsStats.logLastDiscourse(writer, "  ");
        }
    }

    public static void logStats(String string) {
        if (smsStats != null) {
            smsStats.logString(string);
        }
    }
}
