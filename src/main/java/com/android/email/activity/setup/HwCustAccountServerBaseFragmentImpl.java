/*
 * Records a server's port and whether its security type means no encryption. A later check passes
 * that pair to HwCustUtilityImpl.isUnencryptedPort and, when it reports true, shows a warning
 * dialog for the given phase. setPortAndSecurityType must run before
 * checkUnencryptedPortForAccountSettings, because the check reads the fields the setter writes.
 * Both methods do nothing unless HwCustUtilityImpl.isUnencryptedPortCheckSupported() is true.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;

import com.android.email.HwCustUtilityImpl;

public class HwCustAccountServerBaseFragmentImpl extends HwCustAccountServerBaseFragment {
    public void setPortAndSecurityType(int aServerPort, int aSecurityType) {
        if (HwCustUtilityImpl.isUnencryptedPortCheckSupported()) {
            boolean isUnsecured;
            // Only security type 0 counts as unsecured; any other value, such as 1, marks the
            // protocol as secured.
            if (aSecurityType == 0) {
                isUnsecured = true;
            } else {
                isUnsecured = false;
            }
            this.mIsUnsecuredProtocol = isUnsecured;
            this.mPortNum = aServerPort;
        }
    }

    public boolean checkUnencryptedPortForAccountSettings(Activity aActivity, int aPhase) {
        // With the check unsupported or no activity to host the dialog, the caller is told no
        // warning was shown.
        if (!HwCustUtilityImpl.isUnencryptedPortCheckSupported() || aActivity == null) {
            return false;
        }
        if (HwCustUtilityImpl.isUnencryptedPort(this.mPortNum, this.mIsUnsecuredProtocol)) {
            FragmentManager lFm = aActivity.getFragmentManager();
            HwCustEncryptedPortDialogFragment.newInstance(aPhase).show(lFm, "HwCustEncryptedPortDialogFragment");
            // Only an AccountSetupFinal host gets its unencrypted-port flag set; other activities
            // still get the dialog and a true result.
            if (aActivity instanceof AccountSetupFinal) {
                ((AccountSetupFinal) aActivity).setIsUnencryptedPortFlag(true);
            }
            return true;
        }
        return false;
    }
}
