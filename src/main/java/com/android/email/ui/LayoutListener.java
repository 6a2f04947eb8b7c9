package com.android.email.ui;

/**
 * Told when the screen's layout has settled and the panes can be laid out again.
 */
public interface LayoutListener {
}
