/*
 * Receives the directed SMS that carries a PIN. When the feature is enabled, the action matches
 * and a payload is present, it stops the ordered broadcast and, unless Email.SNC_DEBUG_DEV is set,
 * stores the PIN and its expiry in settings. It then marks provisioning active and queues
 * follow-up SMS processing. handleGetPinSMS splits the "pin/expiry" payload, acts only while the
 * preferences say an SMS is expected, and clears that flag afterwards.
 */
package com.android.email.syncnconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.util.EmailFeature;

/**
 * Broadcast Receiver for SMS intent with VZWPIN prefix. Payload will have the
 * VZW PIN which needs to be retrieved from payload and stored in settings
 */
public class SMSPINBroadcastReceiver extends BroadcastReceiver {
    private String CLASS_NAME = "SMSPINBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailLog.e(CLASS_NAME, "Into onReceive for SMSPINBroadcastReceiver");
        String pin = null;
        if (!EmailFeature.isSncEnabled()) {
            EmailLog.e(CLASS_NAME, "S&C module is not enabled");
            return;
        }
        if (SMSBroadcastUtils.smsStats == null) {
            SMSBroadcastUtils.initStats();
        }
        if (intent.getAction().equals("verizon.intent.action.DIRECTED_SMS_RECEIVED")) {
            pin = intent.getStringExtra("parameters");
        }
        // Only whether a payload exists is logged, not the PIN itself.
        EmailLog.v(CLASS_NAME, "SMS received with text :: " + (pin != null));
        if (pin != null) {
            EmailLog.v(CLASS_NAME, "getPIN() SMS Notification Received with PIN");
            // Stop further processing of the broadcast
            abortBroadcast();
            if (Email.SEND_SNC_SMS) {
                DatabaseUtils.sendSMS(context, "VZWPIN Received");
            }
            if (!Email.SNC_DEBUG_DEV) {
                handleGetPinSMS(context, pin);
            }

            SMSBroadcastUtils.logStats("incorrect-id received");
        }
    }

    private void handleGetPinSMS(Context context, String pin) {
        EmailLog.v(CLASS_NAME, "Into handleGetPinSMS() method");
        boolean isSMSExpected = SncSettingsPreference.isSMSExpected();
        // An unexpected SMS changes no state: the PIN, the provisioning state and the expected
        // flag all stay as they were.
        if (isSMSExpected == false) {
            /* Dropping the SMS if it is not expected */
            EmailLog.v(CLASS_NAME, "SMS is not expected");
            return;
        }
        // Expected SMS format is Pin/Expiry Date
        String[] pinResponse = pin.split("/");
        if (pinResponse != null && pinResponse.length > 1) {
            if (pinResponse[0] != null && pinResponse[1] != null) {
                EmailLog.v(CLASS_NAME, "pinResponse[0] received");
                EmailLog.v(CLASS_NAME, "pinResponse[1] :: " + pinResponse[1]);
                SncSettingsPreference.setPin(pinResponse[0]);
                SncSettingsPreference.setPinExpiryDate(pinResponse[1]);
            }
        }
        // Store SnC state of the device as active
        SncSettingsPreference.setProvisioningState(1);
        // Clearing the flag means a second PIN SMS is dropped by the check above until the flag is
        // set to true again.
        SncSettingsPreference.setSMSExpected(false);
        Settings.System.putString(context.getContentResolver(),
                "snc_vzw_pin_received", "true");
        SyncConnectImpl impl = SyncConnectImpl.getInstance(context);
        impl.addProcessSMSRequestOnQueue(context);
    }
}
