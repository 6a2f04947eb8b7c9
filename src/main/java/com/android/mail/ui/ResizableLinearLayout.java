/*
 * LinearLayout whose bottom padding follows the bottom system window inset, so its content stays
 * above whatever covers the bottom of the window.
 */
package com.android.mail.ui;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class ResizableLinearLayout extends LinearLayout {
    public ResizableLinearLayout(Context context) {
        super(context);
    }

    public ResizableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);

    }
    /**
     * Final, so subclasses cannot change this behaviour. Left, top and right padding are kept, and
     * the insets are returned as received. Example: an inset of 600 pixels sets the bottom padding
     * to 600, and an inset of 0 resets it to 0.
     */
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Pad the bottom by the system window inset, e.g. the soft keyboard
        setPadding(getPaddingLeft(), getPaddingTop(),getPaddingRight(), insets.getSystemWindowInsetBottom());

        return insets;
    }
}
