/*
 * Builds a settings screen with one category holding a notifications checkbox and one clickable
 * entry per non-virtual account. The checkbox reads and writes the notification flag in MailPrefs.
 * The account entries come from the ApplicationViewModel accounts LiveData, so the list is
 * refreshed each time it emits. Each entry navigates to a per-account setting page, passing that
 * account's id and email address.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.android.email.R;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

import java.util.List;

import miuix.preference.TextPreference;

public class MailAlertListFragment extends BasePreferenceFragment {

    /**
     * These keys let initPreference find preferences that already exist and reuse them instead of
     * adding copies.
     */
    private static final String CHECKBOX = "MailAlertListFragment.checkbox";
    private static final String CATEGORY = "MailAlertListFragment.category";

    /**
     * This is set in initPreference and read later by the checkbox change listener.
     */
    private MailPrefs mMailPrefs;
    /**
     * The category holds both the checkbox and the account entries. generateAccountList needs it
     * set, and initPreference sets it before it starts observing.
     */
    private PreferenceCategory mCategory;

    /**
     * Returns a new fragment each call, with no arguments attached.
     */
    public static MailAlertListFragment getInstance() {
        return new MailAlertListFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        initPreference();
    }

    private void initPreference() {
        // findPreference and addPreference need a root screen, so an empty one is created when
        // none is present.
        if (null == getPreferenceScreen()) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(mActivity));
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        mCategory = (PreferenceCategory) findPreference(CATEGORY);
        if (null == mCategory) {
            mCategory = new PreferenceCategory(mActivity);
            mCategory.setKey(CATEGORY);
            preferenceScreen.addPreference(mCategory);
        }

        // Find-or-create means that running this again keeps a single checkbox.
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(CHECKBOX);
        if (null == checkBoxPreference) {
            checkBoxPreference = new CheckBoxPreference(mActivity);
            checkBoxPreference.setKey(CHECKBOX);
            checkBoxPreference.setTitle(getString(R.string.allow_notify));
            mCategory.addPreference(checkBoxPreference);
        }

        mMailPrefs = MailPrefs.get(mActivity);
        checkBoxPreference.setChecked(mMailPrefs.areNotificationsEnabled());
        // Returning true accepts the change, so the checkbox shows the new value once the flag is
        // stored.
        checkBoxPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            mMailPrefs.setNotificationsEnabled((Boolean) newValue);
            return true;
        });

        LiveData<List<Account>> accounts = getActivityViewModel(ApplicationViewModel.class)
                .getAccounts();

        // Observing with the fragment as lifecycle owner delivers updates only while it is active,
        // and removes the observer when it is destroyed.
        accounts.observe(this, this::generateAccountList);
    }

    private void generateAccountList(List<Account> accounts) {
        // A null or empty list adds nothing, and any entries already shown stay.
        if (null == accounts || accounts.isEmpty()) {
            return;
        }

        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).isVirtualAccount()) {
                continue;
            }
            String accountName = accounts.get(i).getEmailAddress();
            // The id is captured per iteration, so each click listener keeps its own account's id.
            final long accountId = accounts.get(i).accountKey();
            // The email address is the key. An address already on screen is not added again, so
            // two emissions of the same two accounts still leave two entries, not four.
            TextPreference mailbox = (TextPreference) findPreference(accountName);
            if (null == mailbox) {
                mailbox = new TextPreference(mActivity);
                mailbox.setLayoutResource(R.layout.preference_text);
                mailbox.setKey(accountName);
                mailbox.setTitle(accountName);
                mailbox.setOnPreferenceClickListener(preference -> {
                    Bundle args = new Bundle();
                    args.putLong("account_id_flag", accountId);
                    args.putString("email", accountName);
                    // The bundle carries "account_id_flag" and "email" for the destination of this
                    // navigation action.
                    navigate(R.id.alert_list_to_setting, args);
                    return true;
                });
                mCategory.addPreference(mailbox);
            }
        }
    }
}
