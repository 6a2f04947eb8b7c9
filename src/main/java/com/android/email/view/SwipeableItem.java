package com.android.email.view;

/**
 * A view that supports swiping left and right to reveal options
 */
public interface SwipeableItem {
    /**
     * The type of options that should be displayed
     */
    enum Type {
        /**
         * LTR is shown for a rightward swipe, RTL for a leftward one.
         */
        NONE, LTR, RTL;
    }
}
