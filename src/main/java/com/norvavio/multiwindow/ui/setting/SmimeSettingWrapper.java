package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;

import com.norvavio.multiwindow.ui.setting.SmimeSettingFragment;

/**
 * Navigation wrapper that shows the S/MIME signing title and passes its own arguments unchanged to
 * SmimeSettingFragment.getInstance.
 */
public class SmimeSettingWrapper extends NavWrapperFragment {

    @Override
    protected String getTitleText() {
        return getString(R.string.account_smime_sign);
    }

    @Override
    protected Fragment createFragment() {
        return SmimeSettingFragment.getInstance(getArguments());
    }
}
