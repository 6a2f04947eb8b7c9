package com.samsung.android.sdk.pen.engine;

/** Stand-in for Samsung's pen SDK: an item of the menu shown beside the objects selected on the canvas. */
public class SpenContextMenuItemInfo {
    public int id;
    public String name;
}
