package com.android.email.ui;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.email.utils.ScreenUtils;
import com.android.email.view.DrawerListener;
import com.android.email.view.EmailDrawerView;

/**
 * Opens, closes and locks the mail screen's folder drawer. The drawer mode says what the screen
 * shows (1 none, 2 a list, 3 a conversation, 4 a search folder, 5 a selection, 6 a search, 7 a
 * search result); the drawer can be swiped open only in the list modes.
 */
public class DrawerController {
    private final EmailDrawerView mDrawerView;
    private int mDrawerMode = 1;
    private boolean mSwipeLocked;

    public DrawerController(EmailDrawerView drawerView) {
        mDrawerView = drawerView;
    }

    public boolean isOpen() {
        return mDrawerView != null && mDrawerView.isLeftDrawerOpen();
    }

    public void open() {
        if (mDrawerView != null) {
            mDrawerView.openNavigationDrawer();
        }
    }

    public void close() {
        if (mDrawerView != null) {
            mDrawerView.close();
        }
    }

    public void addListener(DrawerListener listener) {
        if (mDrawerView != null) {
            mDrawerView.addDrawerListener(listener);
        }
    }

    public void removeListener(DrawerListener listener) {
        if (mDrawerView != null) {
            mDrawerView.removeDrawerListener(listener);
        }
    }

    public int getDrawerMode() {
        return mDrawerMode;
    }

    /** The screen shows another mode: the drawer may be swiped open only over a list. */
    public void setDrawerMode(int drawerMode) {
        mDrawerMode = drawerMode;
        setDrawerEnabled(drawerMode == 1 || drawerMode == 2);
    }

    /** The callers hand a drawer mode (as setDrawerMode takes it), not a DrawerLayout lock mode. */
    public void setDrawerLockMode(int drawerMode) {
        setDrawerMode(drawerMode);
    }

    public void setDrawerEnabled(boolean enabled) {
        if (mDrawerView != null) {
            mDrawerView.setDrawerLockMode(enabled && !mSwipeLocked ? DrawerLayout.LOCK_MODE_UNLOCKED
                    : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }
    }

    public void setSwipeLocked(boolean locked) {
        mSwipeLocked = locked;
        setDrawerEnabled(mDrawerMode == 1 || mDrawerMode == 2);
    }

    /** A large screen shows the drawer beside the content; it stays open there. */
    public boolean isDrawerLockable() {
        return mDrawerView != null && ScreenUtils.isLargeScreen(mDrawerView.getContext());
    }

    /** Shows or hides the drawer's toolbar icon while the drawer is off screen. */
    public void setOffscreenVisible(boolean visible) {
        if (mDrawerView != null) {
            mDrawerView.setDrawerIconVisible(visible);
        }
    }
}
