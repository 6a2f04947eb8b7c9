/*
 * Builds a per-account notification settings screen from an XML preference resource. Each checkbox
 * change is written straight back to the AccountPreferences of the account named by the "email"
 * argument. onCreatePreferences reads the arguments, the app-wide notification switch and the
 * account protocol, then initPreference wires the master, inbox and folder checkboxes. For
 * accounts that are not POP3, createViewModel observes the account's folders and adds one checkbox
 * per ordinary folder under the folders category. Enabled state cascades: a row is usable only
 * while app-wide notifications and the master toggle are on, and folder rows also need the folder
 * toggle.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Folder;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.UiFolderViewModel;

import java.util.List;

public class MailAlertSettingFragment extends BasePreferenceFragment {

    /**
     * Preferences for the account whose email address was passed in; every listener reads and
     * writes through this object.
     */
    private AccountPreferences mAccountPreferences;
    private long mAccountId;
    private CheckBoxPreference mInboxPreference;
    private CheckBoxPreference mFolderPreference;
    private PreferenceCategory mCategory;
    /**
     * App-wide notification switch, read once at creation and not refreshed while the screen stays
     * open.
     */
    private boolean isAllNotificationEnabled;
    /**
     * Protocol of the account. isPop3 compares it case-insensitively with the POP3 string
     * resource.
     */
    private String mProtocol;
    /**
     * Latest non-empty folder list from the view model. It stays null until the first list
     * arrives, and it always stays null for POP3 accounts.
     */
    private List<Folder> mFolders;

    /**
     * Expects the "email" and "account_id_flag" keys in the arguments bundle.
     */
    public static MailAlertSettingFragment getInstance(Bundle arguments) {
        MailAlertSettingFragment fragment = new MailAlertSettingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.mail_alert_setting_fragment, rootKey);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAccountPreferences = AccountPreferences.get(mActivity, arguments.getString("email"));
            // The account id is 0 when the key is absent. Both the protocol lookup and the folder
            // query use this id.
            mAccountId = arguments.getLong("account_id_flag", 0);
        }
        isAllNotificationEnabled = MailPrefs.get(mActivity).areNotificationsEnabled();
        mProtocol = Account.getProtocol(mActivity, mAccountId);
        initPreference();
    }

    private void initPreference() {
        CheckBoxPreference mailNotifyPreference = (CheckBoxPreference) findPreference("new_mail_notification");
        mInboxPreference = (CheckBoxPreference) findPreference("mail_in_box");
        mFolderPreference = (CheckBoxPreference) findPreference("mail_file_dir");
        mCategory = (PreferenceCategory) findPreference("mail_folders");
        mailNotifyPreference.setChecked(mAccountPreferences.isNewEmailNotify());
        // The master checkbox shows the stored flag but is locked whenever app-wide notifications
        // are off.
        mailNotifyPreference.setEnabled(isAllNotificationEnabled);
        mailNotifyPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isSelect = (boolean) newValue;
            mInboxPreference.setEnabled(isSelect);
            mFolderPreference.setEnabled(isSelect);
            // The new flag is saved before the rebuild because buildFolderPreference reads
            // isNewEmailNotify to decide whether folder rows are enabled. Returning true lets the
            // checkbox keep its new value.
            mAccountPreferences.setNewEmailNotify(isSelect);
            buildFolderPreference();
            return true;
        });
        mInboxPreference.setChecked(mAccountPreferences.isNotifyInbox());
        mInboxPreference.setEnabled(isAllNotificationEnabled && mailNotifyPreference.isChecked());
        mInboxPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isSelect = (boolean) newValue;
            mAccountPreferences.setNotifyInbox(isSelect);
            return true;
        });

        // For POP3 the folder toggle and folder category are hidden. createViewModel also skips
        // loading folders, so no folder rows are ever built.
        if (isPop3()) {
            mFolderPreference.setVisible(false);
            mCategory.setVisible(false);
        } else {
            mFolderPreference.setChecked(mAccountPreferences.isNotifyFolder());
            mFolderPreference.setEnabled(isAllNotificationEnabled && mailNotifyPreference.isChecked());
            mFolderPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean isSelect = (boolean) newValue;
                // The folder flag is saved first so the rebuild enables or disables each folder
                // row to match it.
                mAccountPreferences.setNotifyFolder(isSelect);
                buildFolderPreference();
                return true;
            });
        }


    }

    @Override
    protected void createViewModel() {
        // createViewModel relies on mAccountId and mProtocol, which onCreatePreferences sets.
        if (!isPop3()) {
            getFragmentViewModel(UiFolderViewModel.class).getFolder(mAccountId).observe(getViewLifecycleOwner(), folders -> {
                generateFolderPreference(folders);
            });
        }
    }

    private void generateFolderPreference(List<Folder> folders) {
        // A null or empty list is ignored, so the rows built from the previous list stay as they
        // are.
        if (folders == null || folders.size() == 0) {
            return;
        }
        if (mFolders != null) {
            mFolders.clear();
        }
        mFolders = folders;
        buildFolderPreference();
    }

    private boolean isPop3() {
        return getString(R.string.protocol_pop3).equalsIgnoreCase(mProtocol);
    }

    private void buildFolderPreference() {
        if (mFolders == null || mFolders.size() == 0) {
            return;
        }
        // Special folders such as inbox, trash, drafts, sent and starred are skipped. Only the
        // remaining folders get a per-folder row.
        for (final Folder folder : mFolders) {
            if (folder.isInbox() || folder.isTrash() || folder.isSpam() || folder.isDraft() || folder.isSearch() || folder.isSpam()
                    || folder.isOutbox() || folder.isSent() || folder.isUnread() || folder.isStarred()) {
                continue;
            }
            final String folderKey = String.valueOf(folder.id);
            // Rows are keyed by folder id and reused. For example, the folder with id 42 gets key
            // "42"; a later rebuild finds that row and refreshes its title, checked state and
            // enabled state instead of adding a duplicate.
            CheckBoxPreference folderPreference = (CheckBoxPreference)findPreference(folderKey);
            if (folderPreference == null) {
                folderPreference = new CheckBoxPreference(mActivity);
                folderPreference.setKey(folderKey);
                mCategory.addPreference(folderPreference);
            }
            final CheckBoxPreference finalFolderPreference = folderPreference;
            finalFolderPreference.setKey(folderKey);
            finalFolderPreference.setTitle(folder.name);
            // The checked state is looked up by folder name, while the row key uses the folder id.
            finalFolderPreference.setChecked(mAccountPreferences.getNotifyFolderName(folder.name));
            finalFolderPreference.setEnabled(isAllNotificationEnabled && mAccountPreferences.isNewEmailNotify()
                    && mAccountPreferences.isNotifyFolder());
            finalFolderPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean isSelect = (boolean) newValue;
                // The listener captures this folder's name, so each row writes only its own
                // setting.
                mAccountPreferences.setNotifyFolderName(folder.name, isSelect);
                return true;
            });
        }
    }
}
