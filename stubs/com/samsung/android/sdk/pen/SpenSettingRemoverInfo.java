package com.samsung.android.sdk.pen;

/** Stand-in for Samsung's pen SDK: the eraser's settings, handed between the canvas and its setting panel. */
public class SpenSettingRemoverInfo {
    /** The eraser's width and kind. */
    public float size;
    public int type;
}
