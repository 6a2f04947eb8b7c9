package domainsync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WPS application's domain sync settings: whether the public list of domains is synced from
 * the server and used, kept in the app's preferences (off unless it is set).
 */
public class DomainSyncSettings {
    private static final String PREFS_NAME = "domain_sync";
    private static final String KEY_ENABLED = "enabled";
    private static volatile DomainSyncSettings sInstance;

    private final SharedPreferences mPrefs;

    private DomainSyncSettings(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DomainSyncSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DomainSyncSettings.class) {
                if (sInstance == null) {
                    sInstance = new DomainSyncSettings(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isEnabled() {
        return mPrefs.getBoolean(KEY_ENABLED, false);
    }
}
