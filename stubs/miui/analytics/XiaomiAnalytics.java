// Stand-in for MIUI's analytics service (Xiaomi's framework, served by no registry), for the WPS build's
// AnalyticService: a statistics upload that is not there on this host, so a session opens and closes and no event is
// sent anywhere.
package miui.analytics;

import android.content.Context;

import java.util.Map;

public class XiaomiAnalytics {
    private static final XiaomiAnalytics INSTANCE = new XiaomiAnalytics();

    public static XiaomiAnalytics getInstance() {
        return INSTANCE;
    }

    public void startSession(Context context) {
    }

    public void endSession() {
    }

    public void trackEvent(String event, Map<String, String> parameters) {
    }
}
