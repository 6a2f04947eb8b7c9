package com.android.email;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * A modified {@link ProgressDialog} that is shown only after a delay and, once
 * shown, stays visible for a minimum time, so that it doesn't flicker when the
 * displayed process finishes within milliseconds.
 */
public class MinTimeProgressDialog extends ProgressDialog implements DialogInterface.OnShowListener {

    /** Minimum time the dialog stays visible once shown, in ms. */
    private int minShowTimeMs;
    /** Delay before the dialog is actually shown, in ms. */
    private static int SHOW_DELAY_MS;

    private Handler handler = new Handler();
    private Runnable dismissRunnable;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDismissRequested(MinTimeProgressDialog.this)) {
                showNow(MinTimeProgressDialog.this);
            }
        }
    };

    private long shownAt;
    private boolean dismissRequested;

    protected MinTimeProgressDialog(Context context) {
        super(context);
    }

    /**
     * These static accessors let the Runnable classes reach private state and the superclass show
     * and dismiss.
     */
    static boolean isDismissRequested(MinTimeProgressDialog dialog) {
        return dialog.dismissRequested;
    }

    static void dismissNow(MinTimeProgressDialog dialog) {
        dialog.superDismiss();
    }

    static void showNow(MinTimeProgressDialog dialog) {
        dialog.superShow();
    }

    @Override
    public void dismiss() {
        dismissRequested = true;
        long now = System.currentTimeMillis();
        // Example: with minShowTimeMs 500 and the dialog shown 200 ms ago, dismissal is posted 300
        // ms later. A shownAt of -1 dismisses at once.
        if (now - shownAt < minShowTimeMs && shownAt != -1) {
            handler.postDelayed(dismissRunnable, minShowTimeMs - (now - shownAt));
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Start of the minimum-visible window that dismiss() checks.
        shownAt =System.currentTimeMillis();
    }

    @Override
    public void show() {
        // Cleared here so that a dismiss() before SHOW_DELAY_MS elapses stops the delayed show.
        dismissRequested = false;
        handler.postDelayed(showRunnable, SHOW_DELAY_MS);
    }

    private void superDismiss() {
        super.dismiss();
    }

    private void superShow() {
        super.show();
    }

}
