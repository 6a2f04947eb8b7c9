package com.velberia.mail.browse;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The reading page's scroll view around its header, body web view and footer. The body's web view is its
 * nested view: a gesture of two fingers on it (a pinch) is left to the web view, which zooms, instead of
 * scrolling the page.
 */
public class MessageScrollView extends ScrollView {
    private View nestedView;
    private final Rect hitRect = new Rect();

    public MessageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The body's web view inside the page (null once it is released). */
    public void setNestedView(View view) {
        nestedView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (nestedView != null && ev.getPointerCount() > 1) {
            nestedView.getHitRect(hitRect);
            if (hitRect.contains((int) ev.getX(), (int) ev.getY() + getScrollY())) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
