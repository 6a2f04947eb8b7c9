/*
 * Shows an account's server-related settings: a server entry that opens server setup, an S/MIME
 * on/off checkbox, and sign and encrypt entries that display yes or no. The account id comes from
 * the saved state of the activity-wide ApplicationViewModel. AccountViewModel turns that id into
 * observed account data, and each emission either builds the preferences or leaves the screen when
 * the account is null. The sign and encrypt entries open an S/MIME screen tagged with s_type 1 or
 * 2, and onResume reads the fragment's own arguments under the same keys to refresh their text.
 */
package com.norvavio.multiwindow.ui.setting;

import android.content.Intent;
import android.os.Bundle;

import account.AccountHelper;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageCheckClickEvent;
import com.android.email.preferences.AccountPreferences;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.login.setup.PadSetupFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.AccountViewModel;

import miuix.preference.TextPreference;

public class AccountServerSettingFragment extends BasePreferenceFragment {

    /**
     * No argument bundle is set here, so getArguments() in onResume returns null unless arguments
     * are supplied elsewhere.
     */
    public static AccountServerSettingFragment getInstance() {
        return new AccountServerSettingFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // Inflates the preference tree that buildPreference later searches by key.
        setPreferencesFromResource(R.xml.settings_account_server_preferences, rootKey);
    }

    @Override
    protected void createViewModel() {
        ApplicationViewModel applicationViewModel =
                getActivityViewModel(ApplicationViewModel.class);
        // If the key is missing, nothing is observed and the preferences are never built. The cast
        // expects the stored value to be a Long.
        Long id = (Long) applicationViewModel.getSavedStateHandle().get("account_id_flag");
        if (id != null) {
            AccountViewModel accountViewModel = getFragmentViewModel(AccountViewModel.class);
            // Observing with the view lifecycle owner ties updates to the view. Every emission
            // calls buildPreference again, which resets listeners and texts on the same
            // preferences.
            accountViewModel.getTransAccount(id).observe(getViewLifecycleOwner(),
                    account -> {
                if (account != null) {
                    buildPreference(account);
                } else {
                    noAccount();
                }
            });
        }
    }

    /**
     * Reached when the observed account is null; the screen leaves the back stack.
     */
    public void noAccount() {
        popBackStack();
    }



    /**
     * Set per account in buildPreference. The sign and encrypt entries are kept in fields so that
     * onResume can refresh their text.
     */
    private AccountPreferences accountPreferences;
    private TextPreference sign;
    private TextPreference encrypt;

    public void buildPreference(Account account) {
        // Preferences are looked up by the account's email address, so every S/MIME value shown
        // below belongs to that address.
        this.accountPreferences = AccountPreferences.get(mActivity, account.getEmailAddress());
        //服务器设置
        Preference serverPreference = findPreference(
                R.string.account_settings_server);
        serverPreference.setOnPreferenceClickListener(preference -> {
            // SetupData carries the account into server setup. The intent's extras, not the intent
            // itself, become the navigation arguments on the right-hand controller.
            SetupData setupData = new SetupData(3, account);
            Intent intent = PadSetupFragment.createExchangeSetupIntent(AccountHelper.toSdkSetupData(setupData), null, true, false);
            NavControllerWrapper navController = getRightNavController();
            navController.navigate(R.id.action_settings_to_serverSetup, intent.getExtras());
            return true;
        });

        CheckBoxPreference smimePreference = (CheckBoxPreference) findPreference(R.string.account_settings_smime);
        smimePreference.setChecked(accountPreferences.smimeOpen());
        // Returning true lets the checkbox keep its new state after the value is stored and the
        // click event is logged.
        smimePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean open = (Boolean) newValue;
            // 更新状态
            accountPreferences.openSmime(open);
            //点击埋点
            KsoStatProxy.getInstance().onEventHappened(
                    new PageCheckClickEvent("account_setting",
                            "smime", open));
            return true;
        });
        sign = (TextPreference) findPreference(R.string.account_settings_sign);
        sign.setText(accountPreferences.smimeSignOpen() ? R.string.yes : R.string.no);
        sign.setOnPreferenceClickListener(preference -> {
            Bundle bundle = new Bundle();
            // s_type 1 marks the sign case and 2 the encrypt case. onResume reads the same key to
            // decide which entry to update.
            bundle.putInt("s_type", 1);
            bundle.putString("s_address", account.getEmailAddress());
            navigate(R.id.server_set_to_smime_set, bundle);
            return true;
        });
        encrypt = (TextPreference) findPreference(R.string.account_settings_encrypt);
        encrypt.setText(accountPreferences.smimeEncryptOpen() ? R.string.yes : R.string.no);
        encrypt.setOnPreferenceClickListener(preference -> {
            Bundle bundle = new Bundle();
            bundle.putInt("s_type", 2);
            bundle.putString("s_address", account.getEmailAddress());
            navigate(R.id.server_set_to_smime_set, bundle);
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // getInt returns 0 when the key is absent, so neither branch runs without an s_type. A
        // missing smime_checked counts as false and shows no.
        if (bundle != null && bundle.getInt("s_type") == 1) {
            boolean sign = bundle.getBoolean("smime_checked", false);
            this.sign.setText(sign ? R.string.yes : R.string.no);
        } else if (bundle != null && bundle.getInt("s_type") == 2) {
            boolean encrypt = bundle.getBoolean("smime_checked", false);
            this.encrypt.setText(encrypt ? R.string.yes : R.string.no);
        }
    }
}
