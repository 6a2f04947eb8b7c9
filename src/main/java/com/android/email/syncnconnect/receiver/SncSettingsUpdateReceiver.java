/*
 * Rebuilds the Exchange profile through SncExchangeProfileUtils when the broadcast carries the
 * boolean extra updateExchangeProfile set to true; any other intent is only logged.
 */
package com.android.email.syncnconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Log;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;

/**
 * Broadcast Receiver for requests to update the S&C Exchange profile.
 */
public class SncSettingsUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean updateProfile = false;

        // A null intent, or one with no extras, leaves updateProfile false; an absent key also
        // falls back to false.
        if (intent != null && intent.getExtras() != null) {
            updateProfile = intent.getBooleanExtra(
                    "com.android.email.syncnconnect.receiver.updateExchangeProfile", false);
        }

        Log.d("SncSettingsUpdateReceiver", "updateProfile value - " + updateProfile);

        if (updateProfile) {
            Log.d("SncSettingsUpdateReceiver", "Updating the S&C Exchange Profile");
            SncExchangeProfileUtils exchangeProfile = new SncExchangeProfileUtils(
                    context);
            exchangeProfile.updateSncProfile();
        }
    }
}
