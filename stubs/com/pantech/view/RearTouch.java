// Stand-in for the Pantech framework's rear touch pad members of platform classes (Window.setRearCallback,
// ListView.setDisableRearTouchEvent; served by no registry). This host has no rear touch pad: a window keeps the
// callback it is given, and no gesture is ever reported to it.
package com.pantech.view;

import android.view.View;
import android.view.Window;

import java.util.WeakHashMap;

public final class RearTouch {
    private static final WeakHashMap<Window, RearCallback> sCallbacks = new WeakHashMap<>();

    private RearTouch() {
    }

    /** The window's rear touch callback (null: none). */
    public static void setRearCallback(Window window, RearCallback callback) {
        if (callback == null) {
            sCallbacks.remove(window);
        } else {
            sCallbacks.put(window, callback);
        }
    }

    /** Whether the rear pad's scrolling of the view is off: no pad scrolls views here. */
    public static void setDisableRearTouchEvent(View view, boolean disable) {
    }
}
