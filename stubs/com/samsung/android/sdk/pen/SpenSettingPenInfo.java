package com.samsung.android.sdk.pen;

/** Stand-in for Samsung's pen SDK: the pen's settings, handed between the canvas and its setting panel. */
public class SpenSettingPenInfo {
    /** The pen's class name (the preloaded pens' names), colour (ARGB) and width. */
    public String name;
    public int color;
    public float size;
}
