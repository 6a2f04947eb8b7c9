package com.samsung.android.service.gesture;

/** Stand-in for Samsung's gesture service: a listener of air gestures. */
public interface GestureListener {
    void onGestureEvent(GestureEvent event);
}
