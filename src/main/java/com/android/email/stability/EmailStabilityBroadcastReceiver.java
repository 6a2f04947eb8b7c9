/*
 * Toggles a stored stability-test mode flag when a secret-code broadcast arrives with one
 * particular host. Each matching broadcast reads the mode from Preferences, shows a toast naming
 * the new state, and writes the opposite value. Mode 1 becomes 0, and any other stored value
 * becomes 1.
 */
package com.android.email.stability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.email.Preferences;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.logger.LL;

public class EmailStabilityBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String host = null;
        // Intents without a data URI leave host null, and the equals call on the literal then
        // returns false instead of throwing.
        if (intent.getData() != null)
            host = intent.getData().getHost();
        if ("android.provider.Telephony.SECRET_CODE".equals(action) && "56060301".equals(host)) {
            Preferences pref = Preferences.getPreferences(context);
            int mode;
            mode = pref.getEmailStabilityTestMode();

            // 1 = stability test mode, 0 = normal mode
            if(mode == 1)
            {
                // This flag chooses between the app's own toast helper and the platform Toast;
                // both show the same text.
                if( LL.VEGA_SUPPORT_TOAST_THEHE){
                    UiUtilities.showToast(context, "Email Stability Test Off");
                } else{
                    Toast.makeText(context, "Email Stability Test Off", Toast.LENGTH_LONG).show();
                }
                pref.setEmailStabilityTestMode(0);
            }
            else
            {
                if( LL.VEGA_SUPPORT_TOAST_THEHE){
                    UiUtilities.showToast(context, "Email Stability Test On");
                } else{
                    Toast.makeText(context, "Email Stability Test On", Toast.LENGTH_LONG).show();
                }
                pref.setEmailStabilityTestMode(1);
            }
        }

	}

}
