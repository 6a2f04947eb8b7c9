/*
 * Turns AppBarLayout offset callbacks into three states and calls onStateChanged only when the
 * state differs from the last one seen. An offset of 0 means EXPANDED, an absolute offset of at
 * least the total scroll range means COLLAPSED, and anything in between means IDLE.
 */
package com.android.email.activity;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    private AppBarStateChangeListener.State currentState;

    public AppBarStateChangeListener() {
        // Starting at IDLE means a first callback with a middle offset reports nothing.
        this.currentState = AppBarStateChangeListener.State.IDLE;
    }

    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (this.currentState != AppBarStateChangeListener.State.EXPANDED) {
                this.onStateChanged(appBarLayout, AppBarStateChangeListener.State.EXPANDED);
            }

            this.currentState = AppBarStateChangeListener.State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (this.currentState != AppBarStateChangeListener.State.COLLAPSED) {
                this.onStateChanged(appBarLayout, AppBarStateChangeListener.State.COLLAPSED);
            }

            this.currentState = AppBarStateChangeListener.State.COLLAPSED;
        } else {
            if (this.currentState != AppBarStateChangeListener.State.IDLE) {
                this.onStateChanged(appBarLayout, AppBarStateChangeListener.State.IDLE);
            }

            this.currentState = AppBarStateChangeListener.State.IDLE;
        }

    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state);

    public static enum State {
        EXPANDED,
        COLLAPSED,
        IDLE;
    }
}
