/*
 * Adds the S/MIME security entry and the task sync switch to account settings. The constructor
 * reads the S/MIME flag once. addSmimeSettingsPreference adds a secure preference unless S/MIME is
 * off or the account is an Exchange account in a listed domain. onPreferenceClick opens
 * SecureSettingsActivity for the account and reports the click. addTaskSettingsPreference adds a
 * task sync switch for Exchange accounts when tasks are enabled.
 */
package com.android.email.activity.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.security.SmimeUtilities;
import com.huawei.android.preference.PreferenceEx;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.Locale;

public class HwAccountSettingsFragmentExImpl extends HwAccountSettingsFragmentEx {

    /**
     * Suffixes matched against the lowercased address, so any address that ends with one of them
     * is excluded, subdomains included.
     */
    private static final String[] UNSUPPORTED_MIME = {"corp.example"};
    /**
     * Read once in the constructor; a later change to the S/MIME setting is not seen by this
     * instance.
     */
    private boolean mIsSmimeEnabled;

    public HwAccountSettingsFragmentExImpl() {
        mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();
    }

    @Override
    public void addSmimeSettingsPreference(Context context, PreferenceCategory category,
                                           Account account,
                                           Preference.OnPreferenceClickListener clickListener) {
        if (!mIsSmimeEnabled || category == null || account == null) {
            return;
        }

        // Exchange accounts in unsupported domains get no S/MIME settings
        if (HwUtils.isEasAccount(account.getProtocol(context))) {
            // Locale.US keeps the lowercasing free of locale rules, such as the Turkish dotless i,
            // so suffix matching gives the same result everywhere.
            String email = account.getEmailAddress().toLowerCase(Locale.US);
            final int length = UNSUPPORTED_MIME.length;
            for (int i = 0; i < length; i++) {
                if (email.endsWith(UNSUPPORTED_MIME[i])) {
                    return;
                }
            }
        }

        // The category's title is replaced with the upper-cased security string, whatever title it
        // had.
        final String title = context.getResources().getString(R.string.security).toUpperCase();
        category.setTitle(title);

        final Preference secure = new Preference(context);
        PreferenceEx.setPreferenceId(secure, R.id.secure_preference);
        secure.setTitle(R.string.smime_encrypted_sign_title);
        secure.setSummary(R.string.smime_encrypted_sign_summary);
        secure.setWidgetLayoutResource(R.layout.secure_settings_reset);
        secure.setOnPreferenceClickListener(clickListener);
        // Order 1 places the entry near the top of the category's ordered preferences.
        secure.setOrder(1);
        category.addPreference(secure);
    }

    @Override
    public boolean onPreferenceClick(Context context, Account account) {
        if (!mIsSmimeEnabled) {
            return false;
        }

        try {
            Intent intent = SecureSettingsActivity.getIntentForSecure(context, account.mId);
            context.startActivity(intent);
            // report email encrypt clicked status
            EmailBigDataReport.reportData(1109,
                    "{OPEN_EMAIL_ENCRYPT:%d}", 1);
            // True marks the click as handled; false means S/MIME is off or no activity could be
            // started.
            return true;
        } catch (ActivityNotFoundException ae) {
            LogUtils.e("HwAccountSettingsFragmentExImpl",
                    "onPreferenceClick -> Error while trying to invoke store settings.", ae);
            return false;
        }
    }

    @Override
    public SwitchPreference addTaskSettingsPreference(Context context,
                                                      PreferenceCategory category, boolean isExchange, android.accounts.Account account) {
        // Returns null when tasks are disabled or the account is not Exchange, so callers must
        // handle a null switch.
        if (!HwUtility.isEnableTask()) {
            return null;
        }

        SwitchPreference taskPref = null;

        if (isExchange) {
            taskPref = new SwitchPreference(context);
            // Fixed key and order 17 set the switch's identity and its place within the category.
            taskPref.setKey("account_sync_tasks");
            taskPref.setTitle(R.string.sync_task_title);
            taskPref.setSummary(R.string.sync_task_summary);
            taskPref.setOrder(17);
            // Only the Exchange branch touches the category, so a null category is reached only
            // for Exchange accounts.
            category.addPreference(taskPref);
        }

        return taskPref;
    }
}
