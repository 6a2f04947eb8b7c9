/*
 * Navigation wrapper that shows the user-privacy-settings title and supplies
 * PrivacySettingFragment.getInstance() as its content, through the two overrides of
 * NavWrapperFragment.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;

import com.norvavio.multiwindow.ui.setting.PrivacySettingFragment;

public class PrivacySettingWrapper extends NavWrapperFragment {

    @Override
    protected String getTitleText() {
        return getString(R.string.user_privacy_settings);
    }

    @Override
    protected Fragment createFragment() {
        return PrivacySettingFragment.getInstance();
    }
}
