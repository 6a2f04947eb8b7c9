// Stand-in for the Amazon PIM platform's EmailPerfMetricsHelper (the device's performance metrics service, served by no
// registry): a host without that service, so a timed event's start is kept and its end writes the time it took to
// the log.
package com.amazon.pim.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class EmailPerfMetricsHelper {
    public static final String OPEN_MESSAGE_METRIC = "OpenMessage";
    public static final String QUICK_CONTACT_DETAIL_LAUNCH = "QuickContactDetailLaunch";
    public static final String MESSAGE_HTML_ATTR = "Html";
    public static final String MESSAGE_TEXT_ATTR = "Text";

    private static final String TAG = "EmailPerfMetrics";
    private static final EmailPerfMetricsHelper INSTANCE = new EmailPerfMetricsHelper();

    private final Map<String, Long> mStarts = new HashMap<String, Long>();

    private EmailPerfMetricsHelper() {
    }

    public static EmailPerfMetricsHelper getInstance() {
        return INSTANCE;
    }

    /** Starts the metric's timer (its count and id are the caller's tags). */
    public synchronized void logStartEventLow(String metric, int count, long id) {
        mStarts.put(metric, SystemClock.elapsedRealtime());
    }

    /** Ends the metric's timer, logging the time since its start with the attribute; nothing when none started. */
    public synchronized void logEndEventLow(String metric, String attribute, long id) {
        Long start = mStarts.remove(metric);
        if (start != null) {
            Log.d(TAG, metric + " " + attribute + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
