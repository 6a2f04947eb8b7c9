/*
 * Shows one mail-handling setting, a checkbox for an account's spam classification flag, on a
 * screen loaded from an XML resource. createViewModel reads the account id from the
 * activity-scoped saved state and observes that account through AccountViewModel. It binds the
 * checkbox to the account's AccountPreferences, or leaves the screen when the account comes back
 * null.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.email.preferences.AccountPreferences;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.AccountViewModel;

public class MailProcessSettingFragment extends BasePreferenceFragment {

    public static MailProcessSettingFragment getInstance() {
        return new MailProcessSettingFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.settings_mail_process_preferences, rootKey);
    }

    @Override
    protected void createViewModel() {
        ApplicationViewModel applicationViewModel = getActivityViewModel(ApplicationViewModel.class);
        Long accountId = (Long) applicationViewModel.getSavedStateHandle().get("account_id_flag");
        // With no account id nothing is observed, and the checkbox keeps its XML default.
        if (accountId == null) {
            return;
        }

        getFragmentViewModel(AccountViewModel.class).getTransAccount(accountId).observe(getViewLifecycleOwner(), account -> {
            if (account != null) {
                buildPreference(account);
            } else {
                // A null account closes the screen rather than showing settings with nothing
                // behind them.
                noAccount();
            }
        });
    }

    public void noAccount() {
        popBackStack();
    }

    public void buildPreference(Account account) {
        buildSpamPreference(account);
    }

    private void buildSpamPreference(final Account account) {
        // If the XML has no preference with this key the method returns early, leaving the screen
        // unbound.
        CheckBoxPreference spamPreference = (CheckBoxPreference) findPreference(R.string.setting_key_preference_spam_notify);
        if (spamPreference == null) {
            return;
        }
        // Settings are looked up by the account's email address, not by its id.
        final AccountPreferences accountPreferences = AccountPreferences.get(mActivity, account.getEmailAddress());
        spamPreference.setChecked(accountPreferences.supportSpamClassify());
        spamPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The new value is saved immediately. Returning true lets the checkbox keep it.
            accountPreferences.setSupportSpamClassify((boolean) newValue);
            return true;
        });
    }
}
