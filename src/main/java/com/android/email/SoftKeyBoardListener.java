/*
 * Detects the on-screen keyboard appearing or disappearing by watching the height of the window's
 * visible frame on every global layout pass. The first pass only records a baseline. After that, a
 * shrink of more than 200 pixels is reported as shown and a growth of more than 200 as hidden,
 * each with the change as its height. Only an activity that itself implements
 * OnSoftKeyBoardChangeListener is notified.
 */
package com.android.email;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    private View decorView;
    private int lastWindowHeight;
    private OnSoftKeyBoardChangeListener listener;

    public SoftKeyBoardListener(final Activity activity) {
        decorView = activity.getWindow().getDecorView();
        if (activity instanceof OnSoftKeyBoardChangeListener) {
            listener = (OnSoftKeyBoardChangeListener) activity;
        }

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int currentWindowHeight = rect.height();

                // Zero means no reading yet, so the first layout sets the baseline without
                // reporting.
                if (lastWindowHeight == 0) {
                    lastWindowHeight = currentWindowHeight;
                    return;
                }

                // Example: going from 2000 to 1200 reports shown with 800; a change of 200 or less
                // reports nothing.
                if (lastWindowHeight - currentWindowHeight > 200/*keyboard height at least 200*/ &&
                        listener != null) {
                    listener.onKeyBoardShown(lastWindowHeight - currentWindowHeight);
                }

                if (currentWindowHeight - lastWindowHeight > 200/*keyboard height at least 200*/ &&
                        listener != null) {
                    listener.onKeyBoardHidden(currentWindowHeight - lastWindowHeight);
                }

                // Updated on every pass, so each comparison is only against the previous layout.
                lastWindowHeight = currentWindowHeight;
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyBoardShown(int height);

        void onKeyBoardHidden(int height);
    }
}
