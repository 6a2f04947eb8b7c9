/*
 * Hosts the account server settings fragment inside the nav wrapper, under the servers title.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;


public class AccountServerSettingWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return AccountServerSettingFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_settings_servers);
    }
}
