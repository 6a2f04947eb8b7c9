/*
 * A WebView subclass that reports its attach, detach and window focus changes to the shared
 * TranslateEngine instance. It keeps two flags: whether it is attached, and whether a touch has
 * arrived since the last attach or detach. It also filters mouse-wheel scrolling so the page
 * consumes only wheel events it can act on. The attached flag also answers the two height-check
 * queries.
 */
package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.velberia.email.translate.TranslateEngine;

public class MessageWebView extends WebView {
    /**
     * Set by every touch event and cleared on both attach and detach, so it means "touched during
     * the current attachment".
     */
    private boolean hasTouch;
    private boolean mIsAttachedWindow;

    public MessageWebView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MessageWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.hasTouch = false;
        this.mIsAttachedWindow = true;
        TranslateEngine.getInstance(getContext()).onAttachedToWindow(this);
        // Focus is reported as gained right at attach, without waiting for a window focus
        // callback.
        TranslateEngine.getInstance(getContext()).onWindowFocusChanged(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.hasTouch = false;
        this.mIsAttachedWindow = false;
        // The engine is notified before super.onDetachedFromWindow runs, while the view is still
        // attached.
        TranslateEngine.getInstance(getContext()).onDetachedFromWindow(this);
        TranslateEngine.getInstance(getContext()).onWindowFocusChanged(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        TranslateEngine.getInstance(getContext()).onWindowFocusChanged(hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /*
     * For pointer sources: vertical scroll events are only consumed while the page can
     * still scroll in that direction; a primary button press/release toggles whether the
     * parent may intercept touch events.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        if ((motionEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_SCROLL) {
                // A negative AXIS_VSCROLL means a wheel step down, which WebView handles only if
                // the page can still scroll down; for example, a value of -1.0 at the bottom of
                // the page skips both branches.
                if (canScrollVertically(1) && motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                    return super.onGenericMotionEvent(motionEvent);
                }
                if (canScrollVertically(-1) && motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f) {
                    return super.onGenericMotionEvent(motionEvent);
                }
                // A wheel event the page cannot scroll in its direction is reported as unhandled
                // by this view.
                return false;
            }
            if (action == MotionEvent.ACTION_BUTTON_PRESS) {
                if (motionEvent.getActionButton() == MotionEvent.BUTTON_PRIMARY) {
                    // While the primary button is held, the parent may not intercept touch events;
                    // the release below lifts this.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
                if (motionEvent.getActionButton() == MotionEvent.BUTTON_PRIMARY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return super.onGenericMotionEvent(motionEvent);
    }

    public boolean isHasTouch() {
        return this.hasTouch;
    }

    public boolean isAttachedWindow() {
        return this.mIsAttachedWindow;
    }

    /** Whether the page's height is checked again after it shows: only while the view is on screen. */
    public boolean shouldCheckContentHeight() {
        return this.mIsAttachedWindow;
    }

    /** Whether a zoom asks the page for its height again: only while the view is on screen. */
    public boolean shouldUpdateDomHeight() {
        return this.mIsAttachedWindow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Set before the event is passed on, for every action type.
        this.hasTouch = true;
        return super.onTouchEvent(motionEvent);
    }
}
