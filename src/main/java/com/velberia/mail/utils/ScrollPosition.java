package com.velberia.mail.utils;

/** A list's scroll position: the first visible item and the offset of its top. */
public class ScrollPosition {
    public final int position;
    public final int offset;

    public ScrollPosition(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }
}
