/*
 * Keeps an in-memory history of account configuration lines in a DiscourseLogger and dumps it to
 * the log or to a PrintWriter. Logging and dumping do nothing until initStats creates the logger.
 */
package com.android.email;

import com.android.email.mail.transport.DiscourseLogger;

import java.io.PrintWriter;

public class EmailAccountStats {
    static DiscourseLogger sEmailAccountStats = null;

    private EmailAccountStats() {
    }

    public static void initStats() {
        sEmailAccountStats = new DiscourseLogger(100, true);
    }

    public static void dumpStats() {
        if (sEmailAccountStats != null) {
            sEmailAccountStats.logLastDiscourse(true);
        }
    }

    /**
     * The heading is printed even when no history has been started.
     */
    public static void dumpStats(PrintWriter pw) {
        pw.println("\nEmail Accounts Configuration History:");
        if (sEmailAccountStats != null) {
            sEmailAccountStats.logLastDiscourse(pw, "  ");
        }
    }

    /**
     * Appends a line to the email accounts configuration history.
     */
    public static void logStats(String apiData) {
        if (sEmailAccountStats != null) {
            // Any failure while recording a line is dropped so logging never disturbs the caller.
            try {
                sEmailAccountStats.logString(apiData);
            } catch (Exception e) {
                // eat the exception here
            }
        }
    }
}
