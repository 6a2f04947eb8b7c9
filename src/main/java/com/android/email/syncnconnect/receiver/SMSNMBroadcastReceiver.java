/*
 * Handles a directed SMS carrying a new-mail notification. When the feature is enabled and the
 * intent has the expected action and a "parameters" extra, it stops the ordered broadcast and, if
 * Email.SEND_SNC_SMS is set, passes a prefixed copy to DatabaseUtils.sendSMS. It then hands the
 * text to every registered callback on a background thread and records it in the shared SMS stats.
 */
package com.android.email.syncnconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.syncnconnect.service.CallbackController;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.Utility;

/**
 * Broadcast Receiver for SMS intent with VZWNMN prefix. The payload is passed
 * on to the registered callbacks as a new mail notification.
 */
public class SMSNMBroadcastReceiver extends BroadcastReceiver {

	private String CLASS_NAME = "SMSNMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		EmailLog.e(CLASS_NAME, "Into onReceive for SMSNMBroadcastReceiver");
		String nmnMessage = null;
		if (!EmailFeature.isSncEnabled()) {
			EmailLog.e(CLASS_NAME, "S&C module is not enabled");
			return;
		}
		if (SMSBroadcastUtils.smsStats == null) {
			SMSBroadcastUtils.initStats();
		}

		// Only this action yields a payload; any other action leaves nmnMessage null, so the
		// method ends after logging and the broadcast is not aborted.
		if (intent.getAction().equals("verizon.intent.action.DIRECTED_SMS_RECEIVED")) {
			nmnMessage = intent.getStringExtra("parameters");
		}
		EmailLog.v(CLASS_NAME, "SMS received with text :: " + nmnMessage);
		if (nmnMessage != null) {
			EmailLog.v(CLASS_NAME, "SMS Notification Received :: "
					+ nmnMessage);
			// Stop further processing of the broadcast
			abortBroadcast();
			if (Email.SEND_SNC_SMS) {
				DatabaseUtils.sendSMS(context, "VZWNMN="
						+ nmnMessage);
			}
			// Copied into a final local so the anonymous Runnable can capture it.
			final String fNmnMessage = nmnMessage;
			if (nmnMessage != null) {
				// Executing in asynchronous thread
				Utility.runAsync(new Runnable() {
					@Override
					public void run() {
						 CallbackController.getInstance().sendNewMailNotificationReceived(fNmnMessage);
					}
				});

			}
			SMSBroadcastUtils.logStats("VZWNMN: "
					+ nmnMessage);
		}
	}

}
