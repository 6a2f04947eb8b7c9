/*
 * Delays showing a progress bar and, once it is shown, keeps it up for a minimum time.
 * setVisibility sends VISIBLE to delayedShow, which posts showRunnable on a main-thread handler.
 * It sends GONE to delayedHide, which hides at once or posts hideRunnable for the remaining time,
 * and passes other values straight through. hideRequested and shownAt are shared by these paths
 * and the runnables.
 */
package com.android.email;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * A modified {@link ProgressBar} that doesn't flicker when the displayed
 * process finishes within milliseconds.
 */
public class MinTimeProgressView extends ProgressBar {

    /** Minimum time the view stays visible once shown, in ms. */
    private static int MIN_SHOW_TIME_MS;
    /** Delay before the view is actually shown, in ms. */
    private static int SHOW_DELAY_MS;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideRunnable;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isHideRequested(MinTimeProgressView.this)) {
                setShownAt(MinTimeProgressView.this, System.currentTimeMillis());
                superSetVisibilityForShow(MinTimeProgressView.this, VISIBLE);
            }
        }
    };

    private long shownAt;
    private boolean hideRequested;

    protected MinTimeProgressView() {
        super(null);
    }

    static boolean isHideRequested(MinTimeProgressView view) {
        return view.hideRequested;
    }

    static void setShownAt(MinTimeProgressView view, long shownAt) {
        view.shownAt = shownAt;
    }

    static void superSetVisibilityForHide(MinTimeProgressView view, int visibility) {
        view.superSetVisibility(visibility);
    }

    static void superSetVisibilityForShow(MinTimeProgressView view, int visibility) {
        view.superSetVisibility(visibility);
    }

    private void delayedHide() {
        hideRequested = true;
        long now = System.currentTimeMillis();
        // A shownAt of -1 means the bar was not yet shown, so it hides at once. For example, with
        // a 500 ms minimum and 200 ms since showing, the hide is posted 300 ms later.
        if (now - shownAt < MIN_SHOW_TIME_MS && shownAt != -1) {
            handler.postDelayed(hideRunnable, MIN_SHOW_TIME_MS  - (now - shownAt));
        } else {
            super.setVisibility(GONE);
        }
    }

    private void delayedShow() {
        // Marks the view as not shown yet, so a hide that comes before showRunnable runs takes
        // effect at once instead of waiting.
        shownAt = -1;
        handler.postDelayed(showRunnable, SHOW_DELAY_MS);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void setVisibility(int visibility) {
        // Cleared on every call and set again by delayedHide, so only a GONE call made after a
        // VISIBLE call keeps a pending showRunnable from showing the bar.
        hideRequested = false;
        switch (visibility) {
            case VISIBLE: // shine brightly
                delayedShow();
                break;
            case GONE: // or not
                delayedHide();
                break;
            default: // shine dimly (handles INVISIBLE)
                super.setVisibility(visibility);
        }
    }

    /**
     * Lets the static helpers and runnables reach ProgressBar.setVisibility without going through
     * the delaying override.
     */
    private void superSetVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
