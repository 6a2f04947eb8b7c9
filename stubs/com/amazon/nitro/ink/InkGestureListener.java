package com.amazon.nitro.ink;

/** Stand-in for the Amazon device's pen ink SDK (Nitro): the receiver of a region's ink. */
public abstract class InkGestureListener {
    /** The stylus samples as they come; endStroke when the pen is lifted. */
    public abstract void onStylusData(StylusEvent[] stEvents, boolean endStroke);

    /** The finished strokes, each with the gesture it was recognized as. */
    public abstract void onStrokeData(Stroke[] strokes, NitroGesture[] gestures);
}
