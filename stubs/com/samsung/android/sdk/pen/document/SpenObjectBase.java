package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

/** Stand-in for Samsung's pen SDK: an object placed on a page, with its rectangle on the page. */
public class SpenObjectBase {
    private RectF mRect = new RectF();

    /** Places the object (the flag: keep its aspect ratio, which the stand-in leaves to the caller). */
    public void setRect(RectF rect, boolean regionOnly) {
        mRect = new RectF(rect);
    }

    public RectF getRect() {
        return new RectF(mRect);
    }
}
