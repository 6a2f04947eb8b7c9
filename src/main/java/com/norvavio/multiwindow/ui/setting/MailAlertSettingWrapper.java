/*
 * Hosts MailAlertSettingFragment inside the nav wrapper, under the new mail notification title.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;

import com.norvavio.multiwindow.ui.setting.MailAlertSettingFragment;

/**
 * Wrapper whose arguments go straight to MailAlertSettingFragment.getInstance.
 */
public class MailAlertSettingWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return MailAlertSettingFragment.getInstance(getArguments());
    }

    /**
     * The title is fixed and does not depend on the arguments passed to the child.
     */
    @Override
    protected String getTitleText() {
        return getString(R.string.new_mail_notification);
    }
}
