/*
 * Receives the directed SMS that carries an update-endpoint payload. When the feature is enabled
 * and the payload is present, it stores the payload in preferences, stops the ordered broadcast
 * and logs it to the shared SMS stats. Only if provisioning is active does it queue an
 * update-endpoint request on SyncConnectImpl.
 */
package com.android.email.syncnconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.util.EmailFeature;

/**
 * Broadcast Receiver for SMS intent with VZWUEP prefix. The payload is used
 * for UpdateEndpoint.
 */
public class SMSUEPBroadcastReceiver extends BroadcastReceiver {

	private String CLASS_NAME = "SMSUEPBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		EmailLog.e(CLASS_NAME, "Into onReceive for SMSUEPBroadcastReceiver");
		String uepPayload = null;
		if (!EmailFeature.isSncEnabled()) {
			EmailLog.e(CLASS_NAME, "S&C module is not enabled");
			return;
		}
		if (SMSBroadcastUtils.smsStats == null) {
			SMSBroadcastUtils.initStats();
		}
		if (intent.getAction().equals("verizon.intent.action.DIRECTED_SMS_RECEIVED")) {
			uepPayload = intent.getStringExtra("parameters");
		}
		EmailLog.v(CLASS_NAME, "SMS received with text :: " + uepPayload);

		if (uepPayload != null) {
			EmailLog.v(CLASS_NAME,
					"SMS Notification Received with Endpoint Operation :: "
							+ uepPayload);
			if (Email.SEND_SNC_SMS) {
				DatabaseUtils.sendSMS(context, "VZWUEP="
						+ uepPayload);
			}
			// Saved before the provisioning check, so the payload is recorded even when no request
			// is queued.
			SncSettingsPreference.setSncUpdateEndpointDone(uepPayload);
			// Stop further processing of the broadcast
			abortBroadcast();
			SMSBroadcastUtils.logStats("VZWUEP: "
					+ uepPayload);

			// An inactive state still consumes the broadcast, since abortBroadcast has already run
			// above.
			if (!SncSettingsPreference.isProvisioningStateActive()) {
				EmailLog.e(CLASS_NAME,
						"SMS is ignored since the state is not active");
				return;
			}
			SyncConnectImpl impl = SyncConnectImpl.getInstance(context);
			impl.addUpdateEndpointRequestOnQueue(context, uepPayload);
		}
	}

}
