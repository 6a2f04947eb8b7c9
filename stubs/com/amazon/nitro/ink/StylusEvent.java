package com.amazon.nitro.ink;

/** Stand-in for the Amazon device's pen ink SDK (Nitro): one stylus sample, where it was. */
public class StylusEvent {
    public final float[] location;

    public StylusEvent(float[] location) {
        this.location = location;
    }
}
