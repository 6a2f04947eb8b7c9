package statistics;

import android.util.Log;

import com.email.sdk.mail.statistics.event.IEvent;

/**
 * The usage-statistics tracker that views report their clicks to. It records each event locally,
 * in the log under its id and parameters, and sends nothing.
 */
public class StatisticsTracker {

    private static final String TAG = "StatisticsTracker";

    private static final StatisticsTracker INSTANCE = new StatisticsTracker();

    public static StatisticsTracker getInstance() {
        return INSTANCE;
    }

    public void track(IEvent event) {
        Log.i(TAG, event.getEventId() + " " + event.getParams());
    }

    /** An event of the WPS statistics form, recorded the same way. */
    public void track(com.velberia.email.statistics.event.IEvent event) {
        Log.i(TAG, event.id() + " " + event.properties());
    }

    /** An event with one value, recorded the same way. */
    public void trackEvent(String eventId, String value) {
        Log.i(TAG, eventId + " " + value);
    }
}
