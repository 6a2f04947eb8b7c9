package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login's stored switches: a login was started, and an address of the providers the login tracks
 * (the hot domains) signs in. Named under its truncated package as its callers import it.
 */
public class LoginFlags {
    private static final String PREFS_NAME = "LoginFlags";
    private static final String KEY_ENABLED = "tracked_domain_login";
    private static final String KEY_LOGIN_STARTED = "login_started";
    private static LoginFlags sInstance;
    private final SharedPreferences prefs;

    private LoginFlags(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LoginFlags getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginFlags(context);
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** A login was started (its next button pressed). */
    public void setLoginStarted(boolean started) {
        prefs.edit().putBoolean(KEY_LOGIN_STARTED, started).apply();
    }
}
