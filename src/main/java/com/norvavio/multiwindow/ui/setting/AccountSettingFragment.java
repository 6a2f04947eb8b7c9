/*
 * Drives the settings screen for one account. createViewModel reads the id saved under
 * account_id_flag in the activity view model and observes that account through
 * AccountDetailViewModel. On each load that AccountSettingViewModel.needUpdate accepts,
 * bindAccount refills the account-dependent rows. Fixed rows navigate to the send, receive,
 * process and server screens, and edits to the display name are written back through the view
 * model. Deleting asks for confirmation, adds DeleteAccountDialogFragment under DIALOG_TAG and
 * requests the delete. When the observed account turns null, navigateBackOrWelcome dismisses that
 * dialog and moves either to the welcome screen or back.
 */
package com.norvavio.multiwindow.ui.setting;

import android.accounts.Account;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import com.android.email.R;
import com.email.sdk.provider.Account2;
import com.email.sdk.service.MailServiceProxy;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

import java.util.Locale;

import support.FragmentSupportUtils;

import i8.DeleteAccountDialogFragment;

import miuix.appcompat.app.WpsAlertDialog;
import miuix.preference.TextPreference;

import com.norvavio.multiwindow.ui.setting.viewmodel.AccountSettingViewModel;
import na.AccountDetailViewModel;

import com.norvavio.multiwindow.utils.NavigationUtils;

import checks.FragmentChecks;

import viewmodel.AppViewModel;

public class AccountSettingFragment extends BasePreferenceFragment {

    /**
     * Used both to look up an existing delete dialog fragment and to add one.
     */
    public static String DIALOG_TAG = "account_setting_dialog";
    /**
     * Set by ensureDialogFragment; navigateBackOrWelcome dismisses it only while it is added.
     */
    private DeleteAccountDialogFragment dialogFragment;
    private AccountSettingViewModel accountViewModel;
    /**
     * Platform Account built in bindAccount from the email address and the protocol's account
     * type; passed to deleteAccount together with currentAccount.
     */
    private Account account;
    /**
     * The account bound most recently; it is null until the first load and is compared with each
     * new load through needUpdate.
     */
    private Account2 currentAccount;
    /**
     * Kept in a field so bindAccount can hide this row for the graph protocol.
     */
    private Preference serverPreference;

    private Preference createDeleteAccountPreference() {
        // The row is looked up by key first, so a bind that runs again returns the existing row
        // instead of building a second one.
        TextPreference pref = (TextPreference) findPreference(getString(R.string.setting_key_submit_button));
        if (pref == null) {
            pref = new TextPreference(mActivity);
            pref.setLayoutResource(R.layout.account_setting_delete_preference);
            pref.setKey(getString(R.string.setting_key_submit_button));
            pref.setTitle(R.string.remove_account);
            pref.setOnPreferenceClickListener(this::onDeleteClick);
        }
        return pref;
    }

    private void removeAccount() {
        // The dialog fragment is added before the delete request, so it is in place for
        // navigateBackOrWelcome to dismiss once the observed account turns null.
        ensureDialogFragment();
        accountViewModel.deleteAccount(currentAccount, account);
        // When the activity was opened with delete_email_account set to true, it finishes right
        // after the request instead of waiting for the observer.
        if (mActivity.getIntent().getBooleanExtra("delete_email_account", false)) {
            mActivity.finish();
        }
    }

    public static AccountSettingFragment newInstance() {
        return new AccountSettingFragment();
    }

    private boolean onAddressChanged(Account2 account, EditTextPreference pref, Preference p, Object newValue) {
        String address = (String) newValue;
        if (TextUtils.isEmpty(address)) {
            updateAddress(account, pref, account.getEmailAddress());
            return false;
        }
        updateAddress(account, pref, address);
        return true;
    }

    /**
     * The destination receives the current address under email_address; unlike the other row
     * handlers, this one returns false.
     */
    private boolean onServiceWebClick(Preference preference) {
        final Bundle extras = new Bundle();
        extras.putString("email_address", currentAccount.getEmailAddress());
        navigate(R.id.account_set_to_service_web, extras);
        return false;
    }

    private boolean onDeleteClick(Preference preference) {
        showDeleteDialog();
        return true;
    }

    private void onAccountLoaded(Account2 account) {
        // A null load leaves the screen. Otherwise the screen rebinds only when needUpdate reports
        // a difference from currentAccount, which is still null on the first load.
        if (account == null) {
            navigateBackOrWelcome();
        } else {
            if (accountViewModel.needUpdate(currentAccount, account)) {
                bindAccount(account);
            }
        }
    }

    /**
     * Returns a boxed Boolean so it can be handed to FragmentChecks.checkCondition as a method
     * reference.
     */
    private Boolean checkShowWelcome() {
        return FragmentSupportUtils.isWelcomeNeeded(this);
    }

    private boolean onSendClick(Preference preference) {
        navigate(R.id.account_set_to_send);
        return true;
    }

    private boolean onReceiveClick(Preference preference) {
        navigate(R.id.account_set_to_receive);
        return true;
    }

    private boolean onProcessClick(Preference preference) {
        navigate(R.id.account_set_to_mail_process);
        return true;
    }

    private boolean onServerClick(Preference preference) {
        navigate(R.id.account_set_to_server_set);
        return true;
    }

    /**
     * Cancelling needs no work: nothing has been changed before confirmation.
     */
    private static void onCancelDelete(DialogInterface dialog, int which) {

    }

    private void onConfirmDelete(DialogInterface dialog, int which) {
        removeAccount();
    }

    private void showDeleteDialog() {
        new WpsAlertDialog.Builder(mActivity)
                .setTitle(R.string.questionnair_confirm_delete)
                .setPositiveButton(R.string.ok, (dialog, which) -> onConfirmDelete(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelDelete(dialog, which))
                .show();
    }

    private void ensureDialogFragment() {
        // Reuses a fragment already registered under DIALOG_TAG; otherwise it creates a new one.
        dialogFragment = (DeleteAccountDialogFragment) getParentFragmentManager()
                .findFragmentByTag(DIALOG_TAG);
        if (dialogFragment == null) {
            dialogFragment = new DeleteAccountDialogFragment();
        }
        // commitAllowingStateLoss lets the add run even after the state has been saved, in which
        // case the add is not restored later.
        getParentFragmentManager().beginTransaction().add(dialogFragment, DIALOG_TAG).commitAllowingStateLoss();
    }

    /**
     * Keeps the summary, the editor text and the stored display name in step.
     */
    private void updateAddress(Account2 account, EditTextPreference preference, String address) {
        preference.setSummary(address);
        preference.setText(address);
        accountViewModel.updateDisplayName(account, address);
    }

    @Override
    protected void createViewModel() {
        // The account id comes from activity-scoped saved state under account_id_flag. Without it
        // nothing is observed and the account rows stay unbound. Observing with the view lifecycle
        // owner stops delivery once the view is destroyed.
        accountViewModel = getFragmentViewModel(AccountSettingViewModel.class);
        Long accountId = (Long) getActivityViewModel(AppViewModel.class).getSavedStateHandle().get("account_id_flag");
        AccountDetailViewModel accountDetailViewModel = getFragmentViewModel(AccountDetailViewModel.class);
        if (accountId != null) {
            accountDetailViewModel.getAccount(accountId).observe(getViewLifecycleOwner(), this::onAccountLoaded);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // The four fixed rows are wired once here, and the account-dependent rows are filled later
        // by bindAccount; these lookups expect the XML to define each key.
        setPreferencesFromResource(R.xml.settings_account_preferences, rootKey);
        findPreference(getString(R.string.account_settings_send))
                .setOnPreferenceClickListener(this::onSendClick);
        findPreference(getString(R.string.account_settings_receive))
                .setOnPreferenceClickListener(this::onReceiveClick);
        findPreference(getString(R.string.account_settings_op))
                .setOnPreferenceClickListener(this::onProcessClick);
        serverPreference = findPreference(R.string.account_settings_server);
        serverPreference.setOnPreferenceClickListener(this::onServerClick);

    }

    public void bindAccount(Account2 account) {
        currentAccount = account;
        String protocol = account.getProtocol();
        MailServiceProxy.AccountInfo2 info =
                MailServiceProxy.Companion.getServiceInfo(protocol);
        // Pairs the email address with the account type from the protocol's service info, which is
        // used here without a null check.
        this.account = new Account(account.getEmailAddress(), info.getAccountType());
        // Nothing here makes the server row visible again, so once a graph account has been bound
        // the row stays hidden on later binds.
        if (getString(R.string.protocol_graph).equals(protocol) && serverPreference != null) {
            serverPreference.setVisible(false);
        }
        final Preference emailAddressPref =
                findPreference(getString(R.string.account_settings_email_address));
        if (emailAddressPref != null) {
            emailAddressPref.setTitle(account.getEmailAddress());
        }

        final EditTextPreference addressPref =
                (EditTextPreference) findPreference(getString(R.string.account_settings_address));
        addressPref.setSummary(account.getDisplayName());
        addressPref.setText(account.getDisplayName());
        // The listener captures the account from this bind; each later bind replaces it with one
        // that holds the newer account.
        addressPref.setOnPreferenceChangeListener((preference, newValue) ->
                onAddressChanged(account, addressPref, preference, newValue));

        PreferenceGroup preferenceScreen = getPreferenceScreen();
        // Service protocol entries are only shown for the Simplified Chinese locale
        if (Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault())) {
            // The category's key is also its lookup, so the category and its two rows are built
            // only on the first bind; later binds find it and add nothing.
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.service_protocol_title));
            if (category == null) {
                category = new PreferenceCategory(mActivity);
                category.setTitle(getString(R.string.service_protocol_title));
                category.setKey(getString(R.string.service_protocol_title));
                preferenceScreen.addPreference(category);

                Preference userExperiencePreferenceQQIntegration = new Preference(mActivity);
                userExperiencePreferenceQQIntegration.setTitle(getString(R.string.user_experience_log));
                userExperiencePreferenceQQIntegration.setKey(getString(R.string.account_settings_user_experience));
                category.addPreference(userExperiencePreferenceQQIntegration);
                userExperiencePreferenceQQIntegration.setOnPreferenceClickListener(this::onServiceWebClick);

                category.addPreference(createDeleteAccountPreference());
            }
        } else {
            // Outside that locale the delete row goes directly onto the screen, with no category
            // around it.
            preferenceScreen.addPreference(createDeleteAccountPreference());
        }
    }

    public void navigateBackOrWelcome() {
        // The delete dialog is closed first. The screen then goes to the welcome destination when
        // FragmentSupportUtils says one is needed, and otherwise pops this screen.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        boolean show = FragmentChecks.checkCondition(this::checkShowWelcome);
        if (show) {
            navigate(R.id.welcomeFragmentPlaceHolder, null, NavigationUtils.getNavOptions().build());
        } else {
            popBackStack();
        }
    }
}
