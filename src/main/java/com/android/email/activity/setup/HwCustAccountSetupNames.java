/*
 * Default hooks for the account-names step: customization is off and both lookups return their
 * input unchanged unless a subclass overrides them.
 */
package com.android.email.activity.setup;

import android.content.Context;

public class HwCustAccountSetupNames {
    // ------------------------------CUST START--------------------------------
    public boolean isCustEnable() {
        return false;
    }

    public String getMailIdBasedOnMncMcc(Context context, String emailAddress) {
        return emailAddress;
    }

    public String getDescriptionBasedOnMncMcc(Context context, String htcSupport) {
        return htcSupport;
    }

    // ------------------------------CUST END-----------------------------------
}
