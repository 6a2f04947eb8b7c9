/*
 * Hosts MailboxSettingFragment inside the nav wrapper, under a title that combines the folder name
 * with the mailbox settings title.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;


import viewmodel.AppViewModel;

public class MailBoxSettingWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return MailboxSettingFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        AppViewModel appViewModel = getActivityViewModel(AppViewModel.class);
        // folder_name comes from activity-scoped saved state. Example: "Inbox" gives "Inbox | "
        // plus the title, and a missing name gives "null | " plus the title.
        String folderName = (String) appViewModel.getSavedStateHandle().get("folder_name");
        return folderName + " | " + getString(R.string.mailbox_settings_activity_title);
    }
}
