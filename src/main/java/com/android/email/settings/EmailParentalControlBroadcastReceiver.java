/*
 * Reacts to parental control broadcasts by reading the state from the intent on a new background
 * thread. Only when DeviceStateHolder reports the state as changed does it record it in memory and
 * in preferences. If the new state is BLOCKED it then cancels message notifications and kills the
 * app's own process. A null intent is ignored.
 */
package com.android.email.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pim.device.DeviceStateHolder;
import com.amazon.pim.platform.AppParentalControlState;
import com.amazon.pim.platform.ParentalControlHelper;
import com.android.email.NotificationController;
import com.android.email.Preferences;

/**
 * The broadcast receiver class for sending the intents from the ParentalControl to the EmailApp.
 */
public class EmailParentalControlBroadcastReceiver extends BroadcastReceiver {

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content
     * .Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            // Work runs off the main thread, so onReceive returns at once and the state lookup and
            // preference write do not block it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppParentalControlState parentalControlStatus =
                        ParentalControlHelper.getInstance(context).getParentalControlState(intent);

                    DeviceStateHolder deviceStateHolder = DeviceStateHolder.getInstance();
                    if (deviceStateHolder.isNewParentalControlState(parentalControlStatus)) {
                        deviceStateHolder.setParentalControlState(parentalControlStatus);

                        Preferences preferences = Preferences.getPreferences(context);
                        // Stored as the enum ordinal, and written before the kill below so the new
                        // state is recorded ahead of the process ending.
                        preferences
                                .setAppParentalControlStateSynchronously(
                                    parentalControlStatus.ordinal());

                        if (parentalControlStatus == AppParentalControlState.BLOCKED) {
                            NotificationController notificationController = NotificationController
                                    .getInstance(context);
                            notificationController.cancelMessageNotifications();
                            // Ends this app's own process; nothing after this point runs.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }

                }
            }).start();
        }
    }
}
