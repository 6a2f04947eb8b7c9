/*
 * Resets the email app's settings when a restore-default-settings broadcast arrives: it empties
 * two private preference files in turn, each with a synchronous commit, and then calls
 * EmailProvider.restoreAccountSettings with the same context.
 */
package com.android.email.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.email.provider.EmailProvider;

public class EmailRestoreDefaultSettingsReceiver extends BroadcastReceiver {
    // Email application shared preferences
    private static final String PREFERENCE = "com.android.email_preferences";
    private static final String COMPREFERENCE = "AndroidMail.Main";
    private static final String RESTORE_ACTION = "android.intent.action.RESTORE_DEFAULT_SETTINGS";
    private static final String TAG = "EmailRestoreDefaultSettingsReceiver";

    private SharedPreferences commonPreferences;
    private SharedPreferences mPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // Any other action, including a null one, returns here before any preference is touched.
         if (!RESTORE_ACTION.equals(action)) {
             return;
         }
         Log.i(TAG, "onReceive RESTORE_ACTION ");
         mPreferences = context.getSharedPreferences(PREFERENCE, Activity.MODE_PRIVATE);
         SharedPreferences.Editor et = mPreferences.edit();
         et.clear();
         // commit writes to storage before it returns, so this file is already empty before the
         // second file is cleared.
         et.commit();

         commonPreferences = context.getSharedPreferences(COMPREFERENCE, Activity.MODE_PRIVATE);

         SharedPreferences.Editor editor = commonPreferences.edit();
         editor.clear();
         editor.commit();

         // Runs last, only after both preference files have been emptied.
         EmailProvider.restoreAccountSettings(context);
    }

}
