package com.amazon.nitro.ink;

/** Stand-in for the Amazon device's pen ink SDK (Nitro): one pen stroke, its stylus samples in order. */
public class Stroke {
    private final StylusEvent[] mEvents;

    public Stroke(StylusEvent[] events) {
        mEvents = events;
    }

    public StylusEvent getStylusEvent(int index) {
        return mEvents[index];
    }

    public float getX(int index) {
        return mEvents[index].location[0];
    }

    public float getY(int index) {
        return mEvents[index].location[1];
    }
}
