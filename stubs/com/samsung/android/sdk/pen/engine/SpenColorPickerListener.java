package com.samsung.android.sdk.pen.engine;

/** Stand-in for Samsung's pen SDK: told the colour picked on the canvas (at that point). */
public interface SpenColorPickerListener {
    void onChanged(int color, int x, int y);
}
