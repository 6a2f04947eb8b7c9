package com.amazon.nitro.ink;

/** Stand-in for the Amazon device's pen ink SDK (Nitro): an area of a window that takes ink. */
public interface IRegion {
    void setInkListener(InkGestureListener listener);

    void remove();
}
