package com.android.email.provider;

import com.android.emailcommon.utility.EmailLog;

/**
 * The provider's row cache statistics, written from the debug receiver: this program's provider reads each row
 * from its database and caches none, so the counts of cached reads stay at zero; the receiver logs and resets them.
 */
public class ContentCache {
    private static int sHits;
    private static int sMisses;

    private ContentCache() {
    }

    /** Logs the cached and uncached reads counted since the last reset. */
    public static synchronized void dumpStats() {
        EmailLog.e("ContentCache", "Cache hits: " + sHits + ", misses: " + sMisses
                + " (the provider caches no rows)");
    }

    /** Starts the counts again. */
    public static synchronized void resetCounters() {
        sHits = 0;
        sMisses = 0;
    }
}
