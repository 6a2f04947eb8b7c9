// Stand-in for the Samsung framework's stylus button listeners of the platform's ViewTreeObserver
// (ViewTreeObserver.OnStylusButtonEventListener and its add/remove members, device framework, served by no registry):
// a pen's side button pressed over a window. This host's input sends no such events, so a listener is kept and not
// called.
package com.samsung.android.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

public final class StylusButtonEvents {
    private StylusButtonEvents() {
    }

    /** Told of a pen event with the side button held. */
    public interface OnStylusButtonEventListener {
        void onStylusButtonEvent(MotionEvent event, int stylusButtonMask);
    }

    public static void addOnStylusButtonEventListener(ViewTreeObserver observer, Context context,
            OnStylusButtonEventListener listener) {
    }

    public static void removeOnStylusButtonEventListener(ViewTreeObserver observer,
            OnStylusButtonEventListener listener) {
    }
}
