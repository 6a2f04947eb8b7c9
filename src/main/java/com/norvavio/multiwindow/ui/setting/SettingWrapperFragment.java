/*
 * Wraps SettingFragment under the settings title and changes two behaviours of NavWrapperFragment.
 * The first accessibility action-bar setup runs only when FragmentChecks rejects the support
 * check. The start icon first runs the base handling. Then, on pad or J18 layouts, it either
 * finishes the activity when the screen was opened from the calendar or resets the right
 * navigation pane to the welcome screen.
 */
package com.norvavio.multiwindow.ui.setting;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;

import com.android.email.R;
import com.norvavio.multiwindow.ui.NavWrapperFragment;

import support.FragmentSupportUtils;

import com.norvavio.multiwindow.ui.setting.SettingFragment;

import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.norvavio.multiwindow.utils.NavigationUtils;

import checks.FragmentChecks;

public class SettingWrapperFragment extends NavWrapperFragment {

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_activity_title);
    }

    @Override
    protected Fragment createFragment() {
        return SettingFragment.getInstance();
    }

    @Override
    protected void setFirstAccessibilityActionBar(Context context) {
        // The base setup is skipped whenever FragmentChecks.checkCondition returns true for
        // checkSupport.
        if (!FragmentChecks.checkCondition(this::checkSupport)) {
            super.setFirstAccessibilityActionBar(context);
        }
    }

    private Boolean checkSupport() {
        return FragmentSupportUtils.isSupported(this);
    }

    @Override
    public void startIconClick(View v) {
        // The base handling always runs; everything after it applies only when isPadOrJ18() is
        // true.
        super.startIconClick(v);
        if (isPadOrJ18()) {
            if (getArguments() != null) {
                // When opened from the calendar, the whole activity finishes and the right-pane
                // reset is skipped.
                if (getArguments().getBoolean("is_from_calendar", false)) {
                    thisActivity.finish();
                    return;
                }
            }
            if (getRightNavController() != null) {
                KeyboardUtil.hideSoftInput(v);
                // popUpTo nav_right inclusive clears the right pane's stack up to and including
                // nav_right before welcomeFragment is shown.
                NavOptions options = NavigationUtils.getNavOptions()
                        .setPopUpTo(R.id.nav_right, true)
                        .build();
                getRightNavController().navigate(R.id.welcomeFragment, null, options);
            }
        }
    }
}
