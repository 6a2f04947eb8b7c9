// Stand-in for the press animation helper of Meizu's common widgets (com.meizu.common, not served by any registry):
// a view it is given shrinks a little while it is pressed and comes back when it is let go.
package com.meizu.common.animator;

import android.view.MotionEvent;
import android.view.View;

public class MzPressAnimationHelper {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION = 100;

    /** Animates the view's presses; {@code alphaOnly} dims it instead of shrinking it. */
    public void addTargetView(final View view, final boolean alphaOnly) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (alphaOnly) {
                        v.animate().alpha(0.5f).setDuration(DURATION).start();
                    } else {
                        v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
