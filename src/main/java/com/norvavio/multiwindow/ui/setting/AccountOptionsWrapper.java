/*
 * Hosts AccountOptionsFragment as the nav wrapper's child, passing it this wrapper's own
 * arguments, under the account options title with the system action bar. The start icon leaves
 * through a fixed navigation action.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;

import com.norvavio.multiwindow.ui.setting.AccountOptionsFragment;

public class AccountOptionsWrapper extends NavWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return AccountOptionsFragment.getInstance(getArguments());
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_options_actionbar_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is made resizable only after the base class has finished its own view setup.
        setTitleResizable();
    }

    @Override
    public void startIconClick(View view) {
        // The destination is whatever the nav graph binds to account_option_to_main.
        navigate(R.id.account_option_to_main);
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }
}
