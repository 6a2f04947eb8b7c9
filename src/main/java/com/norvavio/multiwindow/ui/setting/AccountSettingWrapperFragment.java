package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.ContentWrapperFragment;

/**
 * Hosts the account settings fragment inside a content wrapper, under the user usage title.
 */
public class AccountSettingWrapperFragment extends ContentWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return AccountSettingFragment.newInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_settings_user_usage);
    }
}
