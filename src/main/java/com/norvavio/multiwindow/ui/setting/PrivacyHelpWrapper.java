/*
 * Settings wrapper that shows the privacy-and-help title and supplies
 * PrivacyHelpFragment.getInstance() as its content, through the two overrides of
 * ContentWrapperFragment.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.ContentWrapperFragment;

import com.norvavio.multiwindow.ui.setting.PrivacyHelpFragment;

public class PrivacyHelpWrapper extends ContentWrapperFragment {

    @Override
    protected String getTitleText() {
        return getString(R.string.privacy_and_help);
    }

    @Override
    protected Fragment createFragment() {
        return PrivacyHelpFragment.getInstance();
    }
}
