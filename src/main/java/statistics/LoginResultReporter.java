package statistics;

import android.util.Log;

/**
 * Reports how a login ended (statistics of the WPS build). Like StatisticsTracker, it records the
 * result in the log only and sends nothing.
 */
public class LoginResultReporter {

    private static final String TAG = "LoginResultReporter";

    /** errorType -1 is a successful login; stackTrace may be null. */
    public static void report(int accountType, int errorType, String message, String stackTrace,
            String emailAddress, String source) {
        Log.i(TAG, source + ": type " + accountType + ", error " + errorType + ", " + message);
    }
}
