/*
 * Declares the port and unsecured-protocol state a subclass fills in; here the setter ignores its
 * arguments and the check returns false.
 */
package com.android.email.activity.setup;

import android.app.Activity;

public class HwCustAccountServerBaseFragment {
    protected boolean mIsUnsecuredProtocol;
    protected int mPortNum;

    public void setPortAndSecurityType(int aServerPort, int aSecurityType) {
    }

    public boolean checkUnencryptedPortForAccountSettings(Activity aActivity, int aPhase) {
        return false;
    }
}
