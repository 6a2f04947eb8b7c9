package com.android.email;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The program's own bookkeeping values (not user settings, which MailPrefs keeps), in the
 * "Preferences" shared preferences.
 */
public final class Preferences {

    private static final String PREFERENCES_FILE = "Preferences";
    private static final String CONFIG_PROVIDER_UPDATED = "config_provider_updated";
    private static final String DEVICE_ID = "device_id";
    private static final String DEBUG_LOGGING = "enableDebugLogging";
    private static final String FILE_LOGGING = "enableFileLogging";
    private static final String VERBOSE_LOGGING = "enableVerboseLogging";
    private static final String EXTRA_LOGGING = "enableExtraLogging";
    private static final String ENABLE_LOCAL_PROVIDERS = "enableLocalProviders";
    private static final String IS_ALREADY_USED = "isAlreadyUsed";

    private static Preferences instance;

    private final SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (instance == null) {
            // Only the preferences are kept, so any context will do: ConfigProvider's start job
            // comes with the base context, before the application context is set.
            instance = new Preferences(context);
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /** Whether the server presets have been copied from the assets. */
    public boolean isConfigProviderUpdated() {
        return sharedPreferences.getBoolean(CONFIG_PROVIDER_UPDATED, false);
    }

    public void setConfigProviderUpdated(boolean updated) {
        sharedPreferences.edit().putBoolean(CONFIG_PROVIDER_UPDATED, updated).apply();
    }

    /** Whether the user accepted the first-start notice (FirstEnterWarnning). */
    public boolean getIsAlreadyUsed() {
        return sharedPreferences.getBoolean(IS_ALREADY_USED, false);
    }

    public void setIsAlreadyUsed(boolean used) {
        sharedPreferences.edit().putBoolean(IS_ALREADY_USED, used).apply();
    }

    /** A random id of this installation, made on first use. */
    public synchronized String getDeviceId() {
        String id = sharedPreferences.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The logging switches of DebugUtils, all off until set. */
    public boolean getDebugLogging() {
        return sharedPreferences.getBoolean(DEBUG_LOGGING, false);
    }

    public boolean getFileLogging() {
        return sharedPreferences.getBoolean(FILE_LOGGING, false);
    }

    public boolean getVerboseLogging() {
        return sharedPreferences.getBoolean(VERBOSE_LOGGING, false);
    }

    public boolean getExtraLogging() {
        return sharedPreferences.getBoolean(EXTRA_LOGGING, false);
    }

    /** Whether the provider lookup keeps to the bundled providers file, off until set. */
    public boolean getEnableLocalProviders() {
        return sharedPreferences.getBoolean(ENABLE_LOCAL_PROVIDERS, false);
    }
}
