package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;


/**
 * Wrapper whose arguments go straight to AccountSendSettingFragment.getInstance; each call builds a new child.
 */
public class AccountSendSettingWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return AccountSendSettingFragment.getInstance(getArguments());
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_settings_send_title);
    }
}
