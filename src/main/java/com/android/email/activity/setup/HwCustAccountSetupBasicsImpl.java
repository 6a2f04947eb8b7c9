package com.android.email.activity.setup;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

/**
 * Customized account setup. Settings come from system properties or the extended settings store.
 * With nothing configured, the sync interval methods return the caller's interval unchanged.
 */
public class HwCustAccountSetupBasicsImpl extends HwCustAccountSetupBasics {

    private static final String TAG = "HwCustAccountSetupBasicsImpl";

    // Sync interval in minutes used for preconfigured domains
    private static final int SYNC_INTERVAL_THIRTY = 30;

    // Number of fields in one "mccmnc:eas:other" sync interval entry
    private static final int SYNC_INTERVAL_VALUES_LENGTH = 3;

    /**
     * Read once at class load, so a changed property only takes effect in a new process. Only the
     * exact string "true" enables it.
     */
    private static final boolean IS_ALLOW_DOMAIN_SYNC_INTERVAL = "true".equals(HwUtility.operateSystemPropertiesString(
            "ro.domainbased.sync.interval", "false", "get"));

    @Override
    public boolean isCustEnable() {
        return true;
    }

    /***
     * Get the default sync interval, either based on the email domain or on the customized
     * per-protocol settings.
     *
     * @param protocol: the current account protocol type
     * @return If domain based sync interval is allowed, the domain based sync interval.
     *         Otherwise, for an EAS account the fetched sync interval for
     *         "eas_default_check_interval", for other accounts the fetched sync interval for
     *         "hwdefault_CheckIntervalt", possibly overridden by the MCC/MNC configuration.
     */
    @Override
    public int getCustBasedDefaultSyncInterval(Context context, String protocol,
                                               String emailAddress, int syncInterval) {
        int syncIntervalForTime = syncInterval;

        // The two paths exclude each other. When domain-based intervals are on, the per-protocol
        // settings and the MCC/MNC table are never consulted.
        if (IS_ALLOW_DOMAIN_SYNC_INTERVAL) {
            syncIntervalForTime = getDomainBasedSynchInterval(context, emailAddress, syncInterval);
        } else {
            syncIntervalForTime = getCustomizedDefaultSyncInterval(context, protocol, syncInterval);
        }

        return syncIntervalForTime;
    }

    /**
     * Set the sync interval value to SYNC_INTERVAL_THIRTY, based on the following parameters 1.
     * Check for the previously configured domain. 2. Check for the current account domain If both
     * are equal, then set the sync time to SYNC_INTERVAL_THIRTY.
     *
     * @param emailAddress: current account email address.
     * @return If there is no syncInterval for time needs to configure, return the original
     *         syncInterval.
     */
    private int getDomainBasedSynchInterval(Context context, String emailAddress, int syncInterval) {
        int syncIntervalForTime = syncInterval;

        // A null or empty address keeps the caller's interval.
        if (TextUtils.isEmpty(emailAddress)) {
            return syncIntervalForTime;
        }

        // Get the current domain from e-mail
        final String currentDomain = emailAddress.substring(emailAddress.indexOf("@"),
                emailAddress.length());

        // Get the previously configured Domains from the settings DB
        // The expected format for the "domain_for_30min_check" param is @domain1.com,@domain2.com
        String preConfiguredDomain = HwUtility
                .settingExGetString(context, "domain_for_30min_check");

        // If empty, return original sync interval
        if (TextUtils.isEmpty(preConfiguredDomain)) {
            return syncIntervalForTime;
        }

        String[] preConfiguredDomainArray = preConfiguredDomain.split(",");

        // Compare the current domain with preconfigured domains
        for (String domain : preConfiguredDomainArray) {
            // Check if current domain matches
            if (currentDomain.equals(domain)) {
                // The current Domain and previously configured
                // domain are equal; set the sync time to 30 mins
                syncIntervalForTime = SYNC_INTERVAL_THIRTY;
                break;
            }

        }

        return syncIntervalForTime;
    }

    /**
     * Lookup runs in two stages. The protocol-specific setting replaces the caller's default, and
     * then a matching MCC/MNC entry may replace that in turn.
     */
    private int getCustomizedDefaultSyncInterval(Context context, String protocol, int syncInterval) {
        int syncIntervalForTime = syncInterval;
        // Only "eas", in any letter case, counts as Exchange. Every other protocol, including
        // null, uses the POP/IMAP key.
        if ("eas".equalsIgnoreCase(protocol)) {
            // exchange
            syncIntervalForTime = Integer.valueOf(HwUtility.settingExGetInt(context,
                    "eas_default_check_interval", syncInterval));
        } else {
            // pop/imap
            syncIntervalForTime = Integer.valueOf(HwUtility.settingExGetInt(context,
                    "hwdefault_CheckIntervalt", syncInterval));
        }
        return getCustomizedDefaultSyncIntervalByMccMnc(context, "custSyncIntervalByMccMnc",
                protocol, syncIntervalForTime);
    }

    /***
     * Set the SyncIntervalTime based on the following parameters
     *
     * @param preConfigured Name of the settings parameter holding entries of the form
     *         "mccmnc:easInterval:otherInterval", separated by ";".
     * @param protocol the current account protocol type
     * @return If the preConfigured parameter is empty, no telephony service is available or no
     *         entry matches the current SIM operator, the input syncIntervalForTime. Otherwise
     *         the configured value of the matching entry: the second field for the EAS protocol,
     *         the third field for other protocols.
     */
    public int getCustomizedDefaultSyncIntervalByMccMnc(Context context, String preConfigured,
                                                        String protocol, int syncIntervalForTime) {
        // Expected value, for example, "12345:15:60;67890::30". Each entry holds the operator
        // code, the EAS interval and the interval for other protocols.
        String preConfiguredCard = HwUtility.settingExGetString(context, preConfigured);
        if (TextUtils.isEmpty(preConfiguredCard)) {
            return syncIntervalForTime;
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return syncIntervalForTime;
        }

        // With no SIM operator reported the string is empty, and the table is skipped.
        String mccMnc = tm.getSimOperator();
        if (!TextUtils.isEmpty(mccMnc)) {
            String[] syncIntervalValuesList = preConfiguredCard.split(";");
            for (String syncIntervalValue : syncIntervalValuesList) {
                String[] splitSyncIntervalValue = syncIntervalValue.split(":");
                // Entries without exactly three fields are ignored. split drops trailing empty
                // strings, so "12345:15:" yields two fields and is skipped, while "12345::60"
                // keeps an empty EAS field. An empty field for the account's protocol falls
                // through, so a later entry for the same code may still apply.
                if (SYNC_INTERVAL_VALUES_LENGTH == splitSyncIntervalValue.length
                        && mccMnc.equals(splitSyncIntervalValue[0])) {
                    if ("eas".equalsIgnoreCase(protocol)
                            && !TextUtils.isEmpty(splitSyncIntervalValue[1])) {
                        // The chosen field must hold a decimal integer for parseInt.
                        return Integer.parseInt(splitSyncIntervalValue[1]);
                    } else if (!"eas".equalsIgnoreCase(protocol)
                            && !TextUtils.isEmpty(splitSyncIntervalValue[2])) {
                        return Integer.parseInt(splitSyncIntervalValue[2]);
                    }
                }
            }
        }
        return syncIntervalForTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void modifyCustUserNameView(Context context, EditText mEmailView, String defaultUserName) {
        // An empty default name leaves the view untouched.
        if (TextUtils.isEmpty(defaultUserName)) {
            return;
        }
        boolean needShowHint = false;
        String domainList = HwUtility.settingExGetString(context, "hw_email_hit_domain");
        if (!TextUtils.isEmpty(domainList)) {
            String[] domains = domainList.split(",");
            for (String domain : domains) {
                // A plain suffix test against untrimmed entries. On a match the name is shown only
                // as a hint, so the field stays empty. Otherwise it is filled in as real text.
                if (defaultUserName.endsWith(domain)) {
                    needShowHint = true;
                    break;
                }
            }
        }
        if (needShowHint) {
            mEmailView.setHint(defaultUserName);
        } else {
            mEmailView.setText(defaultUserName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void modifyCustUserNameView(EditText mEmailView, String defaultUserName) {
        if (TextUtils.isEmpty(defaultUserName)) {
            return;
        }
        // Same hint-versus-text choice, keyed on the fixed substring "claro" instead of a
        // configured list.
        if (defaultUserName.contains("claro")) {
            mEmailView.setHint(defaultUserName);
        } else {
            mEmailView.setText(defaultUserName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCustEmailConfig() {
        return "true".equals(HwUtility.operateSystemPropertiesString("ro.config.hw_show_email_hint",
                "false", "get"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void custDefaultsForProtocol(Context aContext, SetupDataFragment setupData) {
        Account account = setupData.getAccount();
        // The first listed domain that ends the address marks the account as default. An account
        // that matches none keeps its existing mIsDefault.
        String defaultDomainList = HwUtility.settingExGetString(aContext, "hw_email_default_domain");
        if (!TextUtils.isEmpty(defaultDomainList)) {
            String[] defaultDomains = defaultDomainList.split(",");
            for (String defaultDomain : defaultDomains) {
                if (account.getEmailAddress().endsWith(defaultDomain)) {
                    account.mIsDefault = true;
                    break;
                }
            }
        }
    }

    /**
     * show specified or not show specified account over by policy in GT custom
     */
    @Override
    public void custForEUDemoVersion(Context aContext, View aView, boolean isEAS) {
        if (isEAS) {
            // Only a setting of exactly 1 applies; the default 0 and any other value leave the
            // view as it is. For EAS only the address field is disabled.
            if (1 == HwUtility.settingExGetInt(aContext, "not_show_Exchange_account", 0)) {
                EditText mEmailView = (EditText)aView.findViewById(R.id.account_email);
                mEmailView.setEnabled(false);
            }
        } else if (1 == HwUtility.settingExGetInt(aContext, "show_default_account", 0)) {
            // For non-EAS setup the manual button stops responding, and address and password are
            // prefilled from settings.
            LinearLayout mManualButton = (LinearLayout)aView.findViewById(R.id.manual_setup);
            mManualButton.setClickable(false);
            EditText mEmailView = (EditText)aView.findViewById(R.id.account_email);
            if (null != mEmailView) {
                mEmailView.setText(HwUtility.settingExGetString(aContext,
                        "default_account_address"));
            }

            EditText mPasswordView = (EditText)aView.findViewById(R.id.account_password);
            if (null != mPasswordView) {
                mPasswordView.setText(HwUtility.settingExGetString(aContext,
                        "default_account_password"));
            }
        }
    }

    /**
     * show hint to remind users fill the information in right formats
     *
     * @return whether the customized hint is enabled
     */
    public boolean isCustHint(Context aContext) {
        // Only the exact string "true" enables the hints.
        return "true".equals(HwUtility.settingExGetString(aContext, "hw_szlTextView_hint"));
    }

    @Override
    public void setHintdomainUsername(Context aContext, EditText mDomainEdit,
                                      EditText mUsernameEdit) {
        if (!isCustHint(aContext) || null == aContext) {
            return;
        }
        // Each view is optional; a null one is skipped.
        if (null != mDomainEdit) {
            mDomainEdit.setHint(aContext.getResources().getString(
                    R.string.account_setup_basics_domain_hint));
        }
        if (null != mUsernameEdit) {
            mUsernameEdit.setHint(aContext.getResources().getString(
                    R.string.account_setup_basics_user_name_hint));
        }
    }

    @Override
    public void setEditTextViewEmpty(EditText aEmailView, boolean aIsSettingsMode,
                                     boolean isNoPerfill, boolean aIsEasAccount) {
        // Read on every call, through the application context rather than the caller's. Text is
        // cleared only when the setting is "true", the view is not in settings mode, the caller
        // asks for no prefill and the account is not EAS.
        boolean IS_NO_PERFILL = "true".equals(HwUtility.settingExGetString(
                HwUtils.getAppContext(), "hw_em_clearsettings"));
        if (IS_NO_PERFILL && (!aIsSettingsMode) && isNoPerfill && (aEmailView != null)
                && (!aIsEasAccount)) {
            aEmailView.setText("");
        }
    }
}
