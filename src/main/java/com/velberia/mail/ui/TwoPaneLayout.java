package com.velberia.mail.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The two-pane frame of the WPS/MIUI tablet main screen. It follows the screen's view mode: in
 * portrait a conversation takes the whole frame and the list is collapsed; in landscape, and in
 * every list mode, the list stays beside it. Mode changes apply at once (no animation is left
 * pending). The drawer can be pulled out except in a search opened from the search intent.
 */
public class TwoPaneLayout extends FrameLayout implements ViewMode.ModeChangeListener {
    private AbstractActivityController mController;
    private DrawerLayout mDrawerLayout;
    private boolean mSearchMode;
    private boolean mLandscape;
    private int mMode = ViewMode.UNKNOWN;
    private boolean mListCollapsed;

    public TwoPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setController(AbstractActivityController controller, boolean searchMode) {
        mController = controller;
        mSearchMode = searchMode;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    public boolean isConversationListCollapsed() {
        return mListCollapsed;
    }

    /** Whether a conversation takes the whole frame (the list collapsed beside it). */
    public boolean isCurrentFullScreenMode() {
        return mListCollapsed;
    }

    public boolean isModeChangePending() {
        return false;
    }

    public boolean isDrawerEnabled() {
        return mDrawerLayout != null && !mSearchMode;
    }

    public void onConfigurationChanged(Context context) {
        mLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        onViewModeChanged(mMode);
    }

    @Override
    public void onViewModeChanged(int newMode) {
        mMode = newMode;
        final boolean collapsed = ViewMode.isConversationMode(newMode) && !mLandscape;
        if (collapsed != mListCollapsed) {
            mListCollapsed = collapsed;
            if (mController != null) {
                mController.onConversationListVisibilityChanged(!collapsed);
            }
        }
    }
}
