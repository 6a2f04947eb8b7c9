/*
 * Declares a callback through which layout code reports which of the left, middle and right panes
 * are visible.
 */
package com.android.email.activity;

/**
 * Callback for getting information about the layout
 */
public interface PaneLayoutCallback {
    public static final int PANE_RIGHT = 0x1;
    public static final int PANE_MIDDLE = 0x2;
    /**
     * 0x3 has the same bits as PANE_RIGHT | PANE_MIDDLE, so a bitwise test for either flag also
     * matches it.
     */
    public static final int PANE_MIDDLE_EXTENDED = 0x3;
    public static final int PANE_LEFT = 0x4;

    public boolean isRightPaneVisible();

    public boolean isMiddlePaneVisible();

    public boolean isLeftPaneVisible();

    public int getVisiblePanes();
}
