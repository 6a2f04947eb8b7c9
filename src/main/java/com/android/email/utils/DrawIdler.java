package com.android.email.utils;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A simple view listener which notifies {@link IdleListener}s whenever
 * draw activity happens. It switches to the "idle" state if no drawing
 * activity happens within a certain amount of time.
 */
public class DrawIdler {
    private final Handler handler = new Handler();
    private final IdleReader idleReader = new IdleReader();

    private int idleState = IdleListener.STATE_IDLE;
    private IdleListener idleListener;
    private View attachedView;

    /**
     * Each pre-draw marks the state as drawing and restarts a 100 ms timer. The state returns to
     * idle only after 100 ms with no draw.
     */
    private class IdleReader implements Runnable, ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            updateIdleState(IdleListener.STATE_DRAWING);
            handler.removeCallbacks(this);
            handler.postDelayed(this, 100);
            // Returning true lets the draw proceed.
            return true;
        }

        @Override
        public void run() {
            updateIdleState(IdleListener.STATE_IDLE);
        }
    }

    public static interface IdleListener {
        public static final int STATE_DRAWING = 1;
        public static final int STATE_IDLE = 0;

        /**
         * Called whenever the idle state changes.
         *
         * @param idler The calling object
         * @param state The updated state.
         */
        public void onIdleStateChanged(DrawIdler idler, int state);
    }

    /**
     * Reports the current state at once, so a new listener does not wait for the next change.
     */
    public void setIdleListener(IdleListener idleListener) {
        this.idleListener = idleListener;
        if (idleListener != null) {
            idleListener.onIdleStateChanged(this, idleState);
        }
    }

    /**
     * Moves the pre-draw listener from the old view to the new one, and null detaches it. Setting
     * the same view again is a no-op, so the listener is never added twice.
     */
    public void setAttachedView(View view) {
        if (attachedView == view) {
            return;
        }
        if (attachedView != null) {
            attachedView.getViewTreeObserver().removeOnPreDrawListener(idleReader);
        }
        attachedView = view;
        if (attachedView != null) {
            attachedView.getViewTreeObserver().addOnPreDrawListener(idleReader);
        }
    }

    /**
     * The listener hears only real changes, not every repeated pre-draw.
     */
    private void updateIdleState(int newState) {
        if (idleState == newState) {
            return;
        }
        idleState = newState;
        if (idleListener != null) {
            idleListener.onIdleStateChanged(this, idleState);
        }
    }
}
