/*
 * Hosts MailProcessSettingFragment inside the nav wrapper, under the mail processing title.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;


public class MailProcessSettingWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return MailProcessSettingFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_settings_op_title);
    }
}
