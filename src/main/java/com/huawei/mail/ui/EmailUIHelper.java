package com.huawei.mail.ui;

import android.view.View;

import com.android.mail.ui.ActionableToastBar;

/**
 * Views are held in static fields, so each stays referenced until a setter replaces it.
 */
public class EmailUIHelper {
    private static View sActionBarTop;
    private static View sActionBarBottom;
    private static View sPhotoView;
    private static ActionableToastBar sToastBar = null;

    /**
     * set photo view
     * @param photeView PhotoView object
     */
    public static void setPhotoView(View photeView) {
        sPhotoView = photeView;
    }

    /**
     * set action bar view
     * @param ActionBarTop view object
     * @param ActionBarBottom view object
     */
    public static void setActionBarView(View ActionBarTop, View ActionBarBottom) {
        sActionBarTop = ActionBarTop;
        sActionBarBottom = ActionBarBottom;
    }

    /**
     * get ActionBar Top
     * @return sActionBarTop
     */
    public static View getActionBarTopView() {
        return sActionBarTop;
    }

    /**
     *resume ActionBar at Conversation View
     */
    public static void resumeActionBar() {
        // Also makes the bottom bar visible.
        resumeActionBar(true);
    }

    /**
     *resume ActionBar
     * @param showActionBarBottom boolean about show action bar bottom or not.
     */
    public static void resumeActionBar(boolean showActionBarBottom) {
        // Does nothing until all three views have been registered.
        if (sActionBarTop == null || sActionBarBottom == null || sPhotoView == null) {
            return;
        }
        // Visibility is reset only when at least one view is GONE. The bottom bar ends up GONE
        // when showActionBarBottom is false.
        if (sActionBarTop.getVisibility() == View.GONE || sActionBarBottom.getVisibility() == View.GONE
            || sPhotoView.getVisibility() == View.GONE) {
            sActionBarTop.setVisibility(View.VISIBLE);
            sActionBarBottom.setVisibility(showActionBarBottom ? View.VISIBLE : View.GONE);
            sPhotoView.setVisibility(View.VISIBLE);
        }
        // The toast bar is reset even when no visibility changed.
        if (sToastBar != null) {
            sToastBar.setMoveDownAction(false);
        }
    }

    public static void setToastBar(ActionableToastBar ToastBar) {
        sToastBar = ToastBar;
    }

    public static ActionableToastBar getToastBar() {
        return sToastBar;
    }
}
