/*
 * Customizes the final account-setup step behind feature switches. getProtocolType must run before
 * restoreTemplate, which matches the stored protocol_type extra against the provider's field
 * options. checkUnencryptedPortForPreConfigAutoSetup warns about unencrypted send or receive ports
 * of a preconfigured account; the answer is recorded through setCustIsUnencryptedPortFlag and
 * consumed once by isEncryptedPort. checkAndUpdateManualInRoamingSetting writes a roaming sync
 * flag on a background thread.
 */
package com.android.email.activity.setup;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.email.HwCustUtilityImpl;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.preferences.AccountPreferences;
import com.android.baseutils.LogUtils;
import com.huawei.email.activity.setup.HwCustSyncScheduleActivityImpl;
import com.huawei.emailcommon.utility.HwUtility;

public class HwCustAccountSetupFinalImpl extends HwCustAccountSetupFinal {
    private static final String TAG = "HwCustAccountSetupFinalImpl";

    /**
     * Read once at class load; when false, getProtocolType stores nothing and restoreTemplate
     * always returns false.
     */
    private static final boolean IS_SUPPORT_PROTOCOL_TYPE = "true".equals(HwUtility
            .operateSystemPropertiesString("ro.config.em_match_protocol", "false", "get"));

    /**
     * Stays null until getProtocolType runs with the switch on and a non-null intent; while null,
     * no template matches.
     */
    private String protocol_type = null;

    /**
     * add for EM support to match Excahnge or IMAP protocol automaticlly when setting
     */
    @Override
    public void getProtocolType(Intent intent) {
        if (IS_SUPPORT_PROTOCOL_TYPE) {
            if (null != intent) {
                protocol_type = intent.getStringExtra("protocol_type");
                LogUtils.d(TAG, "protocol_type = " + protocol_type);
            }
        }
    }

    /**
     * add for EM support to match Excahnge or IMAP protocol automaticlly when setting
     */
    @Override
    public boolean restoreTemplate(
            VendorPolicyLoader.Provider mProvider) {
        if (IS_SUPPORT_PROTOCOL_TYPE) {
            if (null != mProvider) {
                int size = mProvider.fieldOptions.size();
                // Restores the first option equal to the stored protocol and stops; e.g. options
                // [imap, eas] with protocol_type eas restore index 1 and return true.
                for (int i = 0; i < size; i++) {
                    if (null != protocol_type
                            && protocol_type.equals(mProvider.fieldOptions.get(i))) {
                        LogUtils.d(TAG, "Match field options: protocol = "
                                + mProvider.fieldOptions.get(i));
                        mProvider.restoreTemplate(i);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * checkIsCustDomain the domain is cust domain or not
     */
    @Override
    public boolean isCustDomain(Context aContext, String aEmailAddr) {
        if (aContext == null || TextUtils.isEmpty(aEmailAddr)) {
            return false;
        }
        // The domain is the second part only; for user@a@b the domain is a and later parts are
        // ignored.
        String[] emailParts = aEmailAddr.split("@");

        // No domain part in the address
        if (emailParts.length <= 1) {
            return false;
        }
        String domain = emailParts[1].trim();
        String custDomainStr = Settings.System.getString(
                aContext.getContentResolver(), "hw_cust_domain");
        if (TextUtils.isEmpty(custDomainStr)) {
            return false;
        }
        // Both the address domain and the configured entries are trimmed before comparison.
        // Entries carry no "@".
        String[] custDomainArray = custDomainStr.split(",");
        for (String custDomain : custDomainArray) {
            if (domain.equals(custDomain.trim())) {
                return true;
            }
        }
        return false;
    }

    private void showUnencryptedPortWarningDialog(FragmentManager aFm, int aCheckMode) {
        HwCustEncryptedPortDialogFragment.newInstance(aCheckMode)
                .show(aFm, "HwCustEncryptedPortDialogFragment");
    }

    @Override
    public boolean checkUnencryptedPortForPreConfigAutoSetup(Context aContext,
            FragmentManager aFm,
            VendorPolicyLoader.Provider aProvider,
            SetupDataFragment aSetupData,
            int aCheckMode) {
        // Returns false without a dialog when the feature is off or any argument is null, so the
        // caller carries on as if the ports were fine.
        if (!HwCustUtilityImpl.isUnencryptedPortCheckSupported() || aContext == null || aFm == null
                || aSetupData == null || aProvider == null) {
            return false;
        }

        Account lAccount = aSetupData.getAccount();
        // When the provider carries a note, no port is checked and false is returned.
        if (lAccount == null || aProvider.note != null) {
            return false;
        }

        HostAuth lRecvAuth = lAccount.getOrCreateHostAuthRecv(aContext);
        HostAuth lSendAuth = lAccount.getOrCreateHostAuthSend(aContext);

        boolean isUnsecuredProtocol = false;
        if (lSendAuth != null) {
            // The send side counts as unsecured only when neither the SSL nor the TLS bit is set;
            // flags with just FLAG_TLS give false.
            isUnsecuredProtocol = (lSendAuth.mFlags & (HostAuth.FLAG_SSL | HostAuth.FLAG_TLS)) == 0;
        }

        // The send port is checked first, so at most one dialog appears per call even when both
        // ports qualify.
        if (lSendAuth != null
                && HwCustUtilityImpl.isUnencryptedPort(lSendAuth.mPort, isUnsecuredProtocol)) {
            showUnencryptedPortWarningDialog(aFm, aCheckMode);
            return true;
        }

        // The receive port is always checked with the unsecured-protocol argument false, unlike
        // the send port.
        if (lRecvAuth != null
                && HwCustUtilityImpl.isUnencryptedPort(lRecvAuth.mPort, false)) {
            showUnencryptedPortWarningDialog(aFm, aCheckMode);
            return true;
        }
        return false;
    }

    @Override
    public void setCustIsUnencryptedPortFlag(boolean aValue) {
        if (!HwCustUtilityImpl.isUnencryptedPortCheckSupported()) {
            return;
        }
        // Ignored while the check is unsupported, so isEncryptedPort keeps returning true.
        mIsUnencryptedPortFlag = aValue;
    }

    @Override
    public boolean isEncryptedPort() {
        boolean retValue = true;
        if (!HwCustUtilityImpl.isUnencryptedPortCheckSupported()) {
            return retValue;
        }

        // Reading the flag also clears it: after one unencrypted answer, the next call returns
        // true until the flag is set again.
        retValue = !mIsUnencryptedPortFlag;

        if (mIsUnencryptedPortFlag) {
            mIsUnencryptedPortFlag = false;
        }

        return retValue;
    }

    @Override
    public void checkAndUpdateManualInRoamingSetting(final Context aContext,
            SetupDataFragment setupDataFragment) {
        // Each failed precondition returns before the task starts, so no database write happens.
        if (!HwCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() || aContext == null
                || setupDataFragment == null || setupDataFragment.getAccount() == null) {
            return;
        }
        final Account account = setupDataFragment.getAccount();
        final Context appContext = aContext.getApplicationContext();
        // The policy lookup and account update run off the UI thread; nothing is reported back to
        // the caller.
        new AsyncTask<Void, Void, Void>() {

            private final int MANUAL = 1;

            @Override
            protected Void doInBackground(Void... params) {
                boolean isPolicySet = HwCustSyncScheduleActivityImpl
                        .isManualInRoamingPolicySet(appContext);

                if (isPolicySet) {
                    if (account == null) {
                        return null;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("isManualSyncInRoaming", MANUAL);
                    // Preferences change only when the update touched at least one row, keeping
                    // them in step with the account row.
                    int result = account.update(appContext, contentValues);
                    if (result > 0) {
                        AccountPreferences lPref = AccountPreferences.get(appContext, account
                                .getEmailAddress());
                        lPref.setManualSyncWhileRoaming(true);
                    }
                }
                return null;
            }
        }.execute();
    }
}
