/*
 * Shows per-folder sync settings for one mailbox. createViewModel first builds the preference
 * entries or reuses existing ones, then observes the mailbox if the activity-scoped
 * ApplicationViewModel's saved state holds a folder_id, and fills the entries from it on each
 * emission. The sync checkbox is always present, while the look-back list is added only when the
 * shared state marks the account as eas. User changes go to MailboxSettingViewModel together with
 * the mailbox object they were loaded from.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.MailBoxViewModel;
import com.norvavio.multiwindow.ui.setting.viewmodel.MailboxSettingViewModel;

public class MailboxSettingFragment extends BasePreferenceFragment {
    /**
     * Activity-scoped model whose saved-state handle supplies folder_id and eas; this fragment
     * only reads those values.
     */
    private ApplicationViewModel mShareModel;
    private CheckBoxPreference mSyncPreference;
    /**
     * Stays null unless eas is TRUE, and updatePreference skips it when it is null.
     */
    private ListPreference mDayPreference;
    private MailboxSettingViewModel mViewModel;

    public static MailboxSettingFragment getInstance() {
        return new MailboxSettingFragment();
    }

    /**
     * initPreference must run before the observer is registered, because updatePreference writes
     * into the fields it assigns. With no folder_id nothing is observed, and a null mailbox
     * emission is ignored, so in both cases the entries keep whatever state initPreference left
     * them in.
     */
    @Override
    protected void createViewModel() {
        mViewModel = getFragmentViewModel(MailboxSettingViewModel.class);
        mShareModel = getActivityViewModel(ApplicationViewModel.class);
        initPreference();
        Long id = mShareModel.getSavedStateHandle().get("folder_id");
        if (id != null) {
            MailBoxViewModel mailBoxViewModel = getFragmentViewModel(MailBoxViewModel.class);
            mailBoxViewModel.getMailbox(id).observe(getViewLifecycleOwner(), (mailbox) -> {
                if (mailbox != null) {
                    updatePreference(mailbox);
                }
            });
        }
    }

    /**
     * Looks entries up by key before creating them, so a repeated call does not add duplicates. A
     * missing screen is created first because addPreference needs one. Boolean.TRUE.equals treats
     * a null eas value the same as false.
     */
    private void initPreference() {
        if (getPreferenceScreen() == null) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(mActivity);
            setPreferenceScreen(screen);
        }
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        mSyncPreference = (CheckBoxPreference) findPreference("sync");
        if (mSyncPreference == null) {
            mSyncPreference = new CheckBoxPreference(mActivity);
            mSyncPreference.setKey("sync");
            preferenceScreen.addPreference(mSyncPreference);
        }
        Boolean isEas = mShareModel.getSavedStateHandle().get("eas");
        if (Boolean.TRUE.equals(isEas)) {
            mDayPreference = (ListPreference) findPreference("syncLookBack");
            if (mDayPreference == null) {
                mDayPreference = new ListPreference(mActivity);
                mDayPreference.setKey("syncLookBack");
                preferenceScreen.addPreference(mDayPreference);
            }
        }
    }

    /**
     * Runs on every mailbox emission, resetting the values and replacing both listeners so that
     * they capture the newest mailbox object.
     */
    private void updatePreference(Mailbox mailbox) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Only a flags value of exactly 3 disables the whole screen, including both entries.
        if (mailbox.mFlags == 3) {
            preferenceScreen.setEnabled(false);
        }
        if (mSyncPreference != null) {
            // Only a sync interval of exactly 1 shows as checked; 0 or any other value shows
            // unchecked.
            boolean checked = mailbox.mSyncInterval == 1;
            mSyncPreference.setChecked(checked);
            mSyncPreference.setTitle(R.string.mailbox_settings_sync_enabled_label);
            mSyncPreference.setSummary(R.string.mailbox_settings_sync_enabled_summary);
            mSyncPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean check = (boolean) newValue;
                mViewModel.syncSetting(check, mailbox);
                return true;
            });
        }
        if (mDayPreference != null) {
            mDayPreference.setTitle(R.string.mailbox_settings_mailbox_sync_window_label);
            mDayPreference.setEntries(R.array.account_settings_mail_window_entries_with_default);
            mDayPreference.setEntryValues(R.array.account_settings_mail_window_values_with_default);
            // The stored look-back is matched as a string against the entry values, and getEntry
            // returns the label at the matching position, or null if no entry value matches.
            mDayPreference.setValue(String.valueOf(mailbox.mSyncLookback));
            mDayPreference.setSummary(mDayPreference.getEntry());
            mDayPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                String stringValue = (String) newValue;
                int day = Integer.parseInt(stringValue);
                // The change listener runs before the framework stores newValue, so the value is
                // set here first; that makes getEntry return the new label for the summary.
                // parseInt needs the entry values to be numeric strings, for example "3" gives day
                // 3.
                mDayPreference.setValue(stringValue);
                mDayPreference.setSummary(mDayPreference.getEntry());
                mViewModel.syncDaySetting(day, mailbox);
                return true;
            });
        }
    }
}
