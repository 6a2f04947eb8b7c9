// Stand-in for the Pantech framework's rear touch pad callback of a window (android.view.Window.RearCallback on the
// Pantech devices, served by no registry): the gestures the pad under the device's back reports to a window.
package com.pantech.view;

import android.view.MotionEvent;

public interface RearCallback {
    boolean onRearTouchEvent(MotionEvent event);

    boolean onTouchDown(MotionEvent event);

    boolean onTouchUp(MotionEvent event);

    void onLongPress(MotionEvent event);

    boolean onDoubleTap(MotionEvent event);

    boolean onFlingUp(MotionEvent downEvent, MotionEvent moveEvent, float velocity);

    boolean onFlingDown(MotionEvent downEvent, MotionEvent moveEvent, float velocity);

    boolean onFlingRight(MotionEvent downEvent, MotionEvent moveEvent, float velocity);

    boolean onFlingLeft(MotionEvent downEvent, MotionEvent moveEvent, float velocity);

    boolean onScratchEvent(MotionEvent downEvent, MotionEvent moveEvent);

    void onLongPressWithGyroscope(MotionEvent event);
}
