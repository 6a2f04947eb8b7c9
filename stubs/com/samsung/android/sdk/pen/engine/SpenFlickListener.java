package com.samsung.android.sdk.pen.engine;

/** Stand-in for Samsung's pen SDK: told of a flick on the canvas (its direction); true when handled. */
public interface SpenFlickListener {
    boolean onFlick(int direction);
}
