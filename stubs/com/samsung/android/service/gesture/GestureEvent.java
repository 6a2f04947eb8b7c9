package com.samsung.android.service.gesture;

/** Stand-in for Samsung's gesture service: one air gesture, by its code. */
public class GestureEvent {
    private final int mEvent;

    public GestureEvent(int event) {
        mEvent = event;
    }

    public int getEvent() {
        return mEvent;
    }
}
