/*
 * A RectF that also stores its width and height in mWidth and mHeight, apart from its edges.
 * setStart can then move the rect and rebuild right and bottom from the stored size. mMaxWidth and
 * mMaxHeight are carried over only by the copy constructor.
 */
package com.android.email.activity.composer.htmlspancontroller;

import android.graphics.RectF;

public class ImageRectF extends RectF {
    public float mWidth = 0;
    public float mHeight = 0;
    public float mMaxWidth = 0;
    public float mMaxHeight = 0;

    public ImageRectF() {
        super();
    }

    /**
     * For example, (10, 20, 110, 70) stores mWidth 100 and mHeight 50.
     */
    public ImageRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;
    }

    public ImageRectF(float _width, float _height) {
        this(0, 0, _width, _height);
        mWidth = _width;
        mHeight = _height;
    }

    /**
     * Max values are not copied from a plain RectF and stay 0.
     */
    public ImageRectF(RectF _r) {
        this(_r.left, _r.top, _r.right, _r.bottom);
        mWidth = right - left;
        mHeight = bottom - top;
    }

    public ImageRectF(ImageRectF _r) {
        this((RectF)_r);
        mMaxWidth = _r.mMaxWidth;
        mMaxHeight = _r.mMaxHeight;
    }

    /**
     * With type false only left and top move, so width() and height() change while mWidth and
     * mHeight do not.
     */
    public void setStart(float left, float tPop, boolean type) {
        this.left = left;
        this.top = tPop;
        if (type) {
            this.right = this.left + mWidth;
            this.bottom = this.top + mHeight;
        }
    }

    /**
     * With update false only the stored width changes, and right keeps its old value.
     */
    public void setWidth(float _width, boolean update) {
        this.mWidth = _width;
        if (update)
            this.right = this.left + mWidth;
    }

    public void setHeight(float _height, boolean update) {
        this.mHeight = _height;
        if (update)
            this.bottom = this.top + mHeight;
    }
}
