/*
 * Image view that shows press feedback by changing its own opacity; the two shorter constructors
 * pass null attributes and a zero default style to the full one.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 状态ImageView
 */
public class StateImageView extends AppCompatImageView {
    public StateImageView(Context context) {
        this(context, null);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs on each drawable-state change; because alpha is set on every call, any alpha set
        // elsewhere is replaced at the next press or release.
        if (isPressed()) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }
}
