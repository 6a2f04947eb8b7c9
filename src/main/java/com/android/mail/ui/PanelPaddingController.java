/*
 * Sets equal start and end padding on a root view, one twelfth of the display width in landscape
 * and 0 in portrait. Padding is applied only on tablets or when the activity is not displayed on
 * itself, and never in split mode. onCreateView must be called first to store the view; before
 * that, onConfigurationChanged does nothing because the stored view is null.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.email.utils.Utils;

/**
 * Controller used to set the padding between text content and window.
 */
public class PanelPaddingController {

    // The activity this controller is attached to.
    private Activity mActivity;

    /**
     * Computed once in the constructor and not refreshed when the configuration changes.
     */
    private boolean mIsTablet;

    /**
     * Public value captured at construction; the padding decision asks Utils.isDisplayOnSelf again
     * on each call instead of reading this field.
     */
    public boolean mIsDisplayOnSelf;

    private View mContentView;

    public PanelPaddingController(Activity activity) {
        mActivity = activity;

        if (mActivity != null) {
            mIsTablet = Utils.useTabletUIforPad(mActivity.getResources());
            mIsDisplayOnSelf = Utils.isDisplayOnSelf(mActivity);
        }
    }

    private void setContentViewPaddingLeftAndRight(View contentView) {
        boolean needSetPadding = false;
        // A null activity means no padding is needed, and mIsTablet also stays false in that case.
        if (mActivity != null && !Utils.isDisplayOnSelf(mActivity)) {
            needSetPadding = true;
        } else {
            needSetPadding = false;
        }
        // Example: a landscape display 2400 pixels wide gives 200 pixels on each side; in portrait
        // the value is 0, which clears padding set earlier.
        if (contentView != null && (mIsTablet || needSetPadding)
                && !Utils.isActivityInSplitMode(mActivity)) {
            int paddingW = getPaddingDistance();
            // Top and bottom padding keep their current values.
            contentView.setPaddingRelative(paddingW, contentView.getPaddingTop(), paddingW,
                    contentView.getPaddingBottom());
        }
    }

    private int getPaddingDistance() {
        int paddingDistance = 0;

        if (isScreenLandcape() && mActivity != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Integer division, so any remainder of the width divided by 12 is dropped.
            paddingDistance = outMetrics.widthPixels / 12;
        }

        return paddingDistance;
    }

    private boolean isScreenLandcape() {
        if (mActivity == null) {
            return false;
        }

        if (mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        return false;
    }

    public void onCreateView(View rootView) {
        mContentView = rootView;
        setContentViewPaddingLeftAndRight(mContentView);
    }

    // Re-apply the padding between text content and window when the configuration changes.
    public void onConfigurationChanged(Configuration newConfig) {
        setContentViewPaddingLeftAndRight(mContentView);
    }
}
