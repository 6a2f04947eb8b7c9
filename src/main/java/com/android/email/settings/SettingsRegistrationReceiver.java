/*
 * On each broadcast it receives, registers the app's settings entry with UnifiedSettingsHelper,
 * giving the localized entry name, a settings intent action and the APK name, then saves the
 * boolean outcome in Preferences.
 */
package com.android.email.settings;

import amazon.unifiedsettings.UnifiedSettingsHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.email.Preferences;
import com.android.email.R;

public class SettingsRegistrationReceiver extends BroadcastReceiver {
    private static final String TAG = "SettingsRegistrationReceiver";

    private static final String APK_NAME = "Email.apk";
    private static final String ACCOUNT_SETTINGS_INTENT_ACTION = "com.amazon.intent.action.PIMSettings";
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final UnifiedSettingsHelper myHelper = new UnifiedSettingsHelper(context);
        final boolean isAppRegistered = myHelper.registerApp(
                context.getResources().getString(R.string.settings_entry_name),
                ACCOUNT_SETTINGS_INTENT_ACTION, APK_NAME);
        // A failure is only logged; execution continues so the false result still gets saved
        // below.
        if (!isAppRegistered) {
            Log.e(TAG, "Registration with the System Settings is not successful");
        }
        final Preferences prefs = Preferences.getPreferences(context);
        // Written on both outcomes, so a failed attempt overwrites an earlier true value.
        prefs.setPimRegisteredPreference(isAppRegistered);
    }

}
