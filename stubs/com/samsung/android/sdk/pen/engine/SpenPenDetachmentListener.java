package com.samsung.android.sdk.pen.engine;

/** Stand-in for Samsung's pen SDK: told when the device's pen is taken out or put back. */
public interface SpenPenDetachmentListener {
    void onDetached(boolean detached);
}
