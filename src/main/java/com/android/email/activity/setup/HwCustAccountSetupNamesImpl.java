/*
 * Enables customization and blanks the suggested email address and description when the SIM
 * operator code equals one fixed value; both methods run the same check and otherwise return their
 * input.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class HwCustAccountSetupNamesImpl extends HwCustAccountSetupNames {
    @Override
    public boolean isCustEnable() {
        return true;
    }

    @Override
    public String getMailIdBasedOnMncMcc(Context context, String emailAddress) {
        // Without a telephony service the address is returned as given.
        final TelephonyManager mTelephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            String mccForBlank = "732101";
            String mccMnc = mTelephonyManager.getSimOperator();
            // Only an exact match with the fixed operator code empties the value; an empty or
            // different operator code leaves the input unchanged.
            if (!TextUtils.isEmpty(mccMnc) && mccMnc.equals(mccForBlank)) {

                emailAddress = "";
            }
        }
        return emailAddress;
    }

    @Override
    public String getDescriptionBasedOnMncMcc(Context context, String htcSupport) {
        final TelephonyManager mTelephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            String mccForBlank = "732101";
            String mccMnc = mTelephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(mccMnc) && mccMnc.equals(mccForBlank)) {
                htcSupport = "";
            }
        }
        return htcSupport;
    }
}
