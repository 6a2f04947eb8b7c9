/*
 * Supplies default behavior for the customization hooks used during basic account setup. The two
 * sync interval methods return the defaultSyncInterval they receive unchanged, and isCustEnable
 * and getCustEmailConfig report false. Every view and setup-data hook leaves its arguments
 * untouched, so callers see the stock setup flow. The two-argument modifyCustUserNameView is
 * marked deprecated and has the same empty body as the overload that takes a Context.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

public class HwCustAccountSetupBasics {
    public boolean isCustEnable() {
        return false;
    }

    public int getCustBasedDefaultSyncInterval(Context context, String protocol, String email, int defaultSyncInterval) {
        return defaultSyncInterval;
    }

    public int getDomainBasedSyncInterval(Context context, String emailAddress, int defaultSyncInterval) {
        return defaultSyncInterval;
    }

    public void modifyCustUserNameView(Context context, EditText mUsernameView, String defaultUserName) {
    }

    @Deprecated
    public void modifyCustUserNameView(EditText mUsernameView, String defaultUserName) {
    }

    public boolean getCustEmailConfig() {
        return false;
    }

    public void setHintdomainUsername(Context context, EditText mDomainView, EditText usernameView) {
    }

    public void setBaseView(View view) {
    }

    public void custDefaultsForProtocol(Context context, SetupDataFragment setupData) {
    }

    public void custForEUDemoVersion(Context context, View senderView, boolean IS_EAS) {
    }

    public void setEditTextViewEmpty(EditText editTextView, boolean mIsSettingsMode, boolean notPreconfig, boolean isEASAccount) {
    }
}
