// Stand-in for COUI's COUIBackgroundAnimationUtil (vendor UI library, served by no registry): shows a pressed colour
// behind a list row while it is touched.
package com.garberex.appcompat.list;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

public class COUIBackgroundAnimationUtil {
    private View view;
    private int pressColor;
    private long appearDuration;
    private long disappearDuration;

    public void setAppearDuration(long duration) {
        appearDuration = duration;
    }

    public void setDisappearDuration(long duration) {
        disappearDuration = duration;
    }

    public void init(View view, int radius, int pressColor, boolean isList) {
        this.view = view;
        this.pressColor = pressColor;
    }

    /** With true the util watches the view's touches itself; with false the owner reports them. */
    @SuppressLint("ClickableViewAccessibility")
    public void operateTouchListener(boolean listen) {
        if (view == null) return;
        view.setOnTouchListener(listen ? (v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                v.setBackground(new ColorDrawable(pressColor));
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                v.setBackground(null);
            }
            return false;
        } : null);
    }
}
