package com.android.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.android.mail.rollback.RollBackScrollView;

public class CustomScrollView extends RollBackScrollView {

    public CustomScrollView(Context c) {
        this(c, null);
    }

    public CustomScrollView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * Does not intercept a mouse press of the primary button.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(ev);
        // A primary-button mouse press is never intercepted, so child views receive it. Other
        // input keeps the parent scroll view's behaviour.
        if (ev.isFromSource(InputDevice.SOURCE_MOUSE)) {
            // mouse down with the primary button: let the children handle it
            if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.isButtonPressed(MotionEvent.BUTTON_PRIMARY)) {
                ret = false;
            }
        }
        return ret;
    }
}
