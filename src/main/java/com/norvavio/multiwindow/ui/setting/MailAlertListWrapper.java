/*
 * Hosts MailAlertListFragment inside the nav wrapper, under the push title string.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;

import com.norvavio.multiwindow.ui.setting.MailAlertListFragment;

public class MailAlertListWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return MailAlertListFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.push);
    }
}
