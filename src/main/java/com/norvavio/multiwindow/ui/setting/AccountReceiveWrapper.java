/*
 * Wraps the receive-settings fragment under its title and decides whether it is shown in one pane
 * or two.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;


public class AccountReceiveWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return AccountReceiveSettingFragment.getInstance();
    }

    @Override
    protected boolean useTwoPane() {
        // On pad or J18 devices two panes are used unless the arguments set is_from_calendar to
        // true, and missing arguments also mean two panes; elsewhere the base class decides.
        if (isPadOrJ18()) {
            if (getArguments() != null) {
                return !getArguments().getBoolean("is_from_calendar", false);
            }
            return true;
        }
        return super.useTwoPane();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_settings_receive_title);
    }
}
