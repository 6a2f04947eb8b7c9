package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.ContentWrapperFragment;

import com.norvavio.multiwindow.ui.setting.DisplaySettingFragment;

/**
 * Hosts DisplaySettingFragment inside a content wrapper, under the display settings title string.
 */
public class DisplaySettingWrapper extends ContentWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return DisplaySettingFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_settings_display);
    }
}
