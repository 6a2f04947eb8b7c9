package com.android.email.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.device.DeviceStateHolder;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.AccountManagerHelper;
import com.amazon.pim.platform.AmazonDeviceRegistrationHelper;
import com.amazon.pim.platform.AmazonDeviceRegistrationState;
import com.amazon.pim.platform.HomeManagerHelper;
import com.android.email.Preferences;
import com.android.email.backup.BackupAccountUtils;
import com.android.email.service.EmailBroadcastProcessorWorker;
import com.android.email.util.EmailGamsAccountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The broadcast receiver class for device registration intents sent to the EmailApp. Apps
 * must manually extract all the information they need from the Intents and process as appropriate.
 * It is recommended you do all your processing within another thread to prevent locking up the main
 * thread and potentially causing broadcast receiver queue buildup. For example, invoke an
 * IntentService.
 */
public class EmailDeviceRegistrationBroadcastReceiver extends BroadcastReceiver {

    public interface RegistrationListener {
        public void onDeviceDeregistered();
    }

    /**
     * Static and unsynchronized. A listener stays referenced until it is removed, and it must not
     * add or remove listeners from inside onDeviceDeregistered, since that changes the list while
     * it is being iterated.
     */
    private static List<RegistrationListener> listeners = new ArrayList<RegistrationListener>();

    public EmailDeviceRegistrationBroadcastReceiver() {
        // Default constructor for EmailDeviceRegistrationBroadcastReceiver
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only forwards the intent. The work happens in processReceived, called through the
        // service.
        EmailBroadcastProcessorWorker.processDeviceRegistrationMessage(context, intent);
    }

    public static void processReceived(Context context, Intent intent) {
        Logging.info("Email", "Received device registration status INTENT: ", intent.getAction());
        AmazonDeviceRegistrationState registrationState =
                AmazonDeviceRegistrationHelper.getInstance().getRegistrationStatus(context, intent);

        DeviceStateHolder deviceStateHolder = DeviceStateHolder.getInstance();
        // Acts only when the state changes, so a repeated broadcast of the same state does
        // nothing.
        if (deviceStateHolder.isNewDeviceRegistrationState(registrationState)) {
            Preferences preferences = Preferences.getPreferences(context);
            // Stored as an ordinal, so reordering the enum constants changes the meaning of values
            // already saved.
            preferences.setAmazonDeviceRegistrationState(registrationState.ordinal());

            deviceStateHolder.setAmazonDeviceRegistrationState(registrationState);

            if (registrationState == AmazonDeviceRegistrationState.UNREGISTERED) {
                Logging.info("Email", "Device unregistered, cleaning up");
                // Delete all synced accounts
                EmailGamsAccountUtils.deleteAllAccounts(context);
                BackupAccountUtils.deleteAll(context.getContentResolver());

                // Reset all first or going forward run tutorial
                preferences.resetWelcomeTutorial();
                preferences.resetEmailTooltipTutorialHeader();
                preferences.setEnableVIPTutorial(true);

                // Listeners run after account data is already deleted.
                for (RegistrationListener l : listeners) {
                    l.onDeviceDeregistered();
                }

                // Remove all Calendar content and accounts
                AmazonCalendarUtils.removeAmazonCalendar(context);
            } else {
                // Every state other than UNREGISTERED is handled as registered.
                Logging.info("Email", "Device registered.");
                AccountManagerHelper accountManagerHelper =
                        AccountManagerHelper.getInstance(context);
                String amazonUser = accountManagerHelper.getAmazonAccountIdentifier();
                // Falls back to the default user, and the result stored may still be null.
                if (null == amazonUser) {
                    amazonUser = accountManagerHelper.getDefaultAmazonUser();
                }
                preferences.setAmazonAccount(amazonUser);

                AmazonCalendarUtils.startAmazonCalendarReconciliation(context);
                (new HomeManagerHelper(context)).setEmailWidget(preferences.isConversationView());
            }
        }
    }

    public static void addListener(RegistrationListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(RegistrationListener listener) {
        listeners.remove(listener);
    }
}
