/*
 * Base hooks for the final account-setup step: every check returns false, the port is reported
 * encrypted, and setters and updates do nothing, so setup proceeds uncustomized unless a subclass
 * overrides them.
 */
package com.android.email.activity.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import com.android.emailcommon.VendorPolicyLoader;

public class HwCustAccountSetupFinal {
    /**
     * Holds whether an unencrypted port was accepted; the base methods never read or write it.
     */
    protected boolean mIsUnencryptedPortFlag;

    public void getProtocolType(Intent intent) {
    }

    public boolean restoreTemplate(
            VendorPolicyLoader.Provider mProvider) {
        return false;
    }

    public boolean isCustDomain(Context aContext, String aEmailAddr) {
        return false;
    }

    public boolean checkUnencryptedPortForPreConfigAutoSetup(Context aContext,
            FragmentManager aFm,
            VendorPolicyLoader.Provider aProvider,
            SetupDataFragment aSetupdata,
            int aCheckMode) {
        return false;
    }

    public void setCustIsUnencryptedPortFlag(boolean aValue) {
    }

    public boolean isEncryptedPort() {
        return true;
    }

    public void checkAndUpdateManualInRoamingSetting(Context aContext,
            SetupDataFragment setupDataFragment) {
    }
}
