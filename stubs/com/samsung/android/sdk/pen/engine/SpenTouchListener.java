package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/** Stand-in for Samsung's pen SDK: sees each touch on the canvas first; true when it takes the touch. */
public interface SpenTouchListener {
    boolean onTouch(View view, MotionEvent event);
}
