/*
 * Receives the directed reset SMS. When the feature is enabled, it writes a critical log entry,
 * reads the "parameters" payload for the matching action, stops the ordered broadcast and
 * optionally passes a prefixed copy to DatabaseUtils.sendSMS. Only for the payload "00" does it
 * deactivate the account through SyncConnectImpl, then it logs the payload to the shared SMS
 * stats.
 */
package com.android.email.syncnconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.ServiceLogger;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.util.EmailFeature;

/**
 * Broadcast Receiver for SMS intent with VZWRSC prefix. A payload of 00
 * deactivates the SnC account.
 */
public class SMSRSCBroadcastReceiver extends BroadcastReceiver {

  private String CLASS_NAME = "SMSRSCBroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    EmailLog.e(CLASS_NAME, "Into onReceive for SMSRSCBroadcastReceiver");
    String smsContents = null;
    if (!EmailFeature.isSncEnabled()) {
      EmailLog.e(CLASS_NAME, "S&C module is not enabled");
      return;
    }
    if (SMSBroadcastUtils.smsStats == null) {
      SMSBroadcastUtils.initStats();
    }
    // Written for every intent that gets past the feature check, before the action or payload is
    // checked, so it appears even when nothing is reset.
    ServiceLogger.CriticalLogStats.logStats("SMS SMSRSC received, so reset S&C Accounts");
    if (intent.getAction().equals("verizon.intent.action.DIRECTED_SMS_RECEIVED")) {
      smsContents = intent.getStringExtra("parameters");
    }
    EmailLog.v(CLASS_NAME, "SMS received with text :: " + smsContents);
    if (smsContents == null) {
      // Returning before abortBroadcast lets later receivers of an ordered broadcast still get an
      // intent with no payload.
      return;
    }

    EmailLog.v(CLASS_NAME, "SMS Notification Received for deactivating SnC :: "
        + smsContents);
    abortBroadcast();
    if (Email.SEND_SNC_SMS) {
      DatabaseUtils.sendSMS(context, "VZWRSC="
          + smsContents);
    }
    /* Handling only if device is SNC enabled */
    if (!EmailFeature.isSncEnabled()) {
      EmailLog.v(CLASS_NAME, "SMS ignored since device is not SNC enabled");
      return;
    }
    if (smsContents != null) {
      // Exact match only: "0" or " 00" is logged but deactivates nothing.
      if (smsContents.equals("00")) {
        SyncConnectImpl impl = SyncConnectImpl.getInstance(context);
        impl.deactivateSnCAccount(context, false);
      }
      SMSBroadcastUtils.logStats("VZWRSC: "
          + smsContents);
    }
  }

}
