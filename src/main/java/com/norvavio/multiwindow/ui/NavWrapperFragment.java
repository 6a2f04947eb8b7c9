package com.norvavio.multiwindow.ui;

import androidx.fragment.app.Fragment;

/**
 * A settings page reached through the navigation graph: the fragment from createFragment under a
 * title bar titled getTitleText. Its start icon shows only on a phone or a one-panel screen
 * (BaseSettingWrapperFragment); in two panels the list on the left is the way back.
 */
public abstract class NavWrapperFragment extends BaseSettingWrapperFragment {

    protected abstract Fragment createFragment();

    protected abstract String getTitleText();

    /** Whether the page stands beside the list in two panels: on a pad or J18 (a page may say otherwise). */
    protected boolean useTwoPane() {
        return isPadOrJ18();
    }

    @Override
    protected String getTitle() {
        return getTitleText();
    }

    @Override
    protected Fragment getChildFragment() {
        return createFragment();
    }
}
