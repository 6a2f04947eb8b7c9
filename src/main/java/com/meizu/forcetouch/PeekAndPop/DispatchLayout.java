/*
 * Hands touch events to an attached event handler instead of this FrameLayout's children while
 * that handler is set and still reachable. The layout also forwards window focus changes and
 * detach to the handler, and passes system UI visibility changes down only when the handler is
 * missing or not ready. The handler is held weakly, so once it is collected the layout behaves as
 * a plain FrameLayout.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * The Class DispatchLayout.
 */
public class DispatchLayout extends FrameLayout{

    /** The touch handler. */
    private WeakReference<PeekAndPopHelper.EventHandler> touchHandler;

    /**
     * Instantiates a new dispatch layout.
     *
     * @param context
     *            the context
     */
    public DispatchLayout(Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Returns true for every event the handler receives, even ones it ignores, so children get
        // no touches while a handler is alive.
        PeekAndPopHelper.EventHandler eventHandler = touchHandler == null ? null : touchHandler.get();
        if (eventHandler == null) {
            return super.dispatchTouchEvent(me);
        } else {
            eventHandler.handleTouchEvent(me);
            return true;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View#dispatchWindowSystemUiVisiblityChanged(int)
     */
    @Override
    public void dispatchWindowSystemUiVisiblityChanged(int visible) {
        PeekAndPopHelper.EventHandler eventHandler = touchHandler == null ? null : touchHandler.get();
        // Children see visibility changes only when there is no handler or the handler reports it
        // is not ready.
        if (eventHandler == null ? true : !eventHandler.isReady()) {
            super.dispatchWindowSystemUiVisiblityChanged(visible);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handler is told about detach after the layout's own detach work has run.
        PeekAndPopHelper.EventHandler eventHandler = touchHandler == null ? null : touchHandler.get();
        if (eventHandler != null) {
            eventHandler.onDetachedFromWindow();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        PeekAndPopHelper.EventHandler eventHandler = touchHandler == null ? null : touchHandler.get();
        if (eventHandler != null) {
            eventHandler.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Sets the touch event handler, held through a weak reference.
     *
     * @param l
     *            the handler, or null to clear it
     */
    public void setTouchEventHandler(PeekAndPopHelper.EventHandler l) {
        if (l == null) {
            touchHandler = null;
        } else {
            touchHandler = new WeakReference<PeekAndPopHelper.EventHandler>(l);
        }
    }

}
