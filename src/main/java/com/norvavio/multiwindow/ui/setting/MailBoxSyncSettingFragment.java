/*
 * Lists an account's folders as indented, clickable rows on a preference screen built in code,
 * each row showing whether sync is on for that folder. The account id comes from the
 * activity-scoped ApplicationViewModel's saved state under "account_id_flag". Each folder list
 * observed from UiFolderViewModel rebuilds the rows only when it differs from the last one.
 * Clicking a row writes the folder's name and id into that same saved state, then navigates to the
 * mailbox set destination, which reads the selection from there.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.email.R;
import com.android.email.providers.Folder;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.UiFolderViewModel;

import java.util.List;

public class MailBoxSyncSettingFragment extends BasePreferenceFragment {
    /**
     * Activity-scoped view model shared with other screens. It supplies the account id and carries
     * the clicked folder to the next destination.
     */
    private ApplicationViewModel mShareModel;

    public static MailBoxSyncSettingFragment getInstance() {
        return new MailBoxSyncSettingFragment();
    }
    /**
     * Folders behind the current rows. onDestroyView resets it to null.
     */
    private List<Folder> mFolders;

    @Override
    protected void createViewModel() {
        super.createViewModel();
        mShareModel = getActivityViewModel(ApplicationViewModel.class);
        Long accountId = (Long) mShareModel.getSavedStateHandle().get("account_id_flag");
        // Without an account id nothing is observed, and the screen stays empty.
        if (accountId == null) {
            return;
        }
        getFragmentViewModel(UiFolderViewModel.class).getFolder(accountId).observe(getViewLifecycleOwner(), folders -> {
            if (folders == null || folders.size() == 0) {
                return;
            }
            // An equal list skips the rebuild, so repeated emissions of the same folders leave the
            // rows untouched.
            if (!folders.equals(mFolders)) {
                if (mFolders != null) {
                    mFolders.clear();
                }
                mFolders = folders;
                buildFolderPreference();
            }
        });
    }

    public void buildFolderPreference() {
        // No XML resource is loaded, so the screen is created on the first build.
        if (getPreferenceScreen() == null) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(mActivity));
        }
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        for (final Folder folder : mFolders) {
            // Only an exact value of 3 hides a folder; other flag values still get a row.
            if (folder.flags == 3) {
                continue;
            }
            final String folderKey = String.valueOf(folder.id);
            Preference folderPreference = findPreference(folderKey);
            if (folderPreference == null) {
                folderPreference = new Preference(mActivity);
                folderPreference.setKey(folderKey);
            }
            StringBuilder builder = new StringBuilder();
            StringBuilder summaryBuilder = new StringBuilder();
            // Indentation grows with folder depth. For example, level 2 gives the title 8 leading
            // spaces and the summary 12, before the sync text.
            for (int i = 0; i < folder.level; i++) {
                builder.append("    ");
                summaryBuilder.append("      ");
            }
            summaryBuilder.append(getString(folder.syncInterval ? R.string.mailbox_setting_preference_sync_summary_open : R.string.mailbox_setting_preference_sync_summary_close));
            folderPreference.setKey(String.valueOf(folder.id));
            folderPreference.setTitle(builder + folder.name);
            folderPreference.setSummary(summaryBuilder);
            folderPreference.setOnPreferenceClickListener(preference -> {
                // The name and id are stored before navigating so the destination can read them
                // from the shared saved state.
                mShareModel.getSavedStateHandle().set("folder_name", folder.name);
                mShareModel.getSavedStateHandle().set("folder_id", folder.id);
                navigate(R.id.mailbox_sync_to_mailbox_set);
                return true;
            });
            preferenceScreen.addPreference(folderPreference);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing and nulling the list means a recreated view, whose first list never equals
        // null, always rebuilds its rows.
        if (mFolders != null) {
            mFolders.clear();
            mFolders = null;
        }
    }
}
