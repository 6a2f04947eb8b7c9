/*
 * Relative layout that shows press feedback by changing its own opacity; the shorter constructors
 * pass null attributes and a zero default style on.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自定义状态的RelativeLayout
 */
public class StateRelativeLayout extends RelativeLayout {
    public StateRelativeLayout(Context context) {
        this(context, null);
    }

    public StateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs on each drawable-state change, so any alpha set elsewhere is replaced at the next
        // press or release.
        if (isPressed()) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }
}
