package com.android.email.ui;

import android.view.View;

import com.android.email.utils.Flexible;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Holds the status bar placeholder view of a screen and its app bar, and puts the placeholder at
 * the top of the app bar when the screen is not shown as a flexible window.
 */
public class StatusBarPlaceholderHelper {
    private View placeholderView;
    private AppBarLayout appBarLayout;

    public View getPlaceholderView() {
        return placeholderView;
    }

    public void setPlaceholderView(View placeholderView) {
        this.placeholderView = placeholderView;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    /**
     * Removes the placeholder from the app bar and re-adds it at the top
     * when Flexible is not suitable.
     */
    public void refreshPlaceholder() {
        // Removing first keeps the placeholder from being added twice. Index 0 puts it above the
        // other app bar children.
        if (appBarLayout == null) {
            return;
        }
        appBarLayout.removeView(placeholderView);
        // insert view in case Flexible is not suitable
        if (!Flexible.isFlexibleSuitable(appBarLayout.getContext()) && placeholderView != null) {
            appBarLayout.addView(placeholderView, 0);
        }
    }
}
