package com.norvavio.multiwindow.ui;

import androidx.fragment.app.Fragment;

/**
 * A content page: the fragment from createFragment under a title bar titled getTitleText, whose
 * start icon always shows and pops the page (BaseWrapperFragment).
 */
public abstract class ContentWrapperFragment extends BaseWrapperFragment {

    protected abstract Fragment createFragment();

    protected abstract String getTitleText();

    @Override
    protected String getTitle() {
        return getTitleText();
    }

    @Override
    protected Fragment getChildFragment() {
        return createFragment();
    }
}
