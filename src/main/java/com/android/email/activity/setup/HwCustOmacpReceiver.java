package com.android.email.activity.setup;

import android.content.Context;

import com.android.emailcommon.provider.Account;

/**
 * Default provisioning hooks: accounts are never convertible, no existing account is looked up,
 * and the given auth flag comes back unchanged.
 */
public class HwCustOmacpReceiver {
    public HwCustOmacpReceiver() {
    }

    public boolean isConvertable() {
        return false;
    }

    public Account getExistingAccountCustom(Context context, String email) {
        return null;
    }

    public int getAuthFlag(String schemeName, String secType, int retValue) {
        return retValue;
    }
}
