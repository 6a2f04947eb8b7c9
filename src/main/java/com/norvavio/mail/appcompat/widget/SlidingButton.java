/*
 * Sliding toggle that sends accessibility hover-enter and hover-exit events itself. The
 * hoverActive flag keeps one enter per exit: a repeated enter while hovering, or an exit without
 * an enter, sends nothing. Each hover event is still passed on to the base view.
 */
package com.norvavio.mail.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

public class SlidingButton extends miuix.slidingwidget.widget.SlidingButton {

    private boolean hoverActive;

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!hoverActive) {
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                hoverActive = true;
            }
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            hoverActive = false;
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
        }
        return super.dispatchHoverEvent(event);
    }

}
