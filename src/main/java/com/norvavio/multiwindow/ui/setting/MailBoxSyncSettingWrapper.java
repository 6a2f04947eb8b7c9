/*
 * Hosts MailBoxSyncSettingFragment inside the nav wrapper, under the folder options title.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;


public class MailBoxSyncSettingWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return MailBoxSyncSettingFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.menu_folder_options);
    }
}
