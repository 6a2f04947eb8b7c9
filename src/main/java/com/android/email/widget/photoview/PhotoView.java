package com.android.email.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One page of the photo viewer: the picture, scaled to fit the page whole.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Maximum zoom over the fitted size. */
    private static final float MAX_SCALE = 4.0F;

    private int mViewPagerPosition;
    private OnViewStateChangedListener mStateListener;
    private final Matrix mZoomMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private float mScale = 1.0F;
    private float mBaseScale = 1.0F;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /**
     * What a zoomable page reports: a tap, a change of its zoom, its first fitted place and a drag
     * of the zoomed page, each with the rectangle the picture now covers in the view.
     */
    public interface OnViewStateChangedListener {
        void onViewTap(int position, View view, float x, float y);

        void onScaleChange(int position, float scaleFactor, float scale, PointF focus, RectF displayRect);

        void onInitRect(int position, RectF displayRect);

        void onDrag(int position, RectF displayRect);
    }

    /** The page's position in its pager, handed back with each report. */
    public void setViewPagerPosition(int position) {
        mViewPagerPosition = position;
    }

    /**
     * With a listener the page zooms by pinching (up to MAX_SCALE of the fitted size) and moves
     * by dragging while zoomed; without one it stays the fitted picture.
     */
    public void setOnViewStateChangedListener(OnViewStateChangedListener listener) {
        mStateListener = listener;
        if (listener != null && mScaleDetector == null) {
            mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    float target = Math.max(1.0F, Math.min(MAX_SCALE, mScale * factor));
                    factor = target / mScale;
                    if (factor == 1.0F) {
                        return true;
                    }
                    mScale = target;
                    mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyZoomMatrix();
                    if (mStateListener != null) {
                        mStateListener.onScaleChange(mViewPagerPosition, factor, mBaseScale * mScale,
                                new PointF(detector.getFocusX(), detector.getFocusY()), new RectF(mDisplayRect));
                    }
                    return true;
                }
            });
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (mStateListener != null) {
                        mStateListener.onViewTap(mViewPagerPosition, PhotoView.this, e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (mScale <= 1.0F) {
                        return false;
                    }
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoomMatrix();
                    if (mStateListener != null) {
                        mStateListener.onDrag(mViewPagerPosition, new RectF(mDisplayRect));
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mStateListener == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A zoomed page keeps its gestures from the pager around it.
        if (mScale > 1.0F && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mStateListener != null && changed) {
            fitZoomMatrix();
            mStateListener.onInitRect(mViewPagerPosition, new RectF(mDisplayRect));
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mStateListener != null && getWidth() > 0) {
            fitZoomMatrix();
            mStateListener.onInitRect(mViewPagerPosition, new RectF(mDisplayRect));
        }
    }

    /** The picture fitted whole and centred, as the plain page shows it. */
    private void fitZoomMatrix() {
        Drawable drawable = getDrawable();
        mZoomMatrix.reset();
        mScale = 1.0F;
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mDisplayRect.set(0, 0, getWidth(), getHeight());
            return;
        }
        mZoomMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        mBaseScale = values[Matrix.MSCALE_X];
        applyZoomMatrix();
    }

    /** Keeps a zoomed picture over the view's edges, then shows it and notes where it stands. */
    private void applyZoomMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mZoomMatrix.mapRect(mDisplayRect);
            float dx = 0;
            float dy = 0;
            if (mDisplayRect.width() <= getWidth()) {
                dx = (getWidth() - mDisplayRect.width()) / 2 - mDisplayRect.left;
            } else if (mDisplayRect.left > 0) {
                dx = -mDisplayRect.left;
            } else if (mDisplayRect.right < getWidth()) {
                dx = getWidth() - mDisplayRect.right;
            }
            if (mDisplayRect.height() <= getHeight()) {
                dy = (getHeight() - mDisplayRect.height()) / 2 - mDisplayRect.top;
            } else if (mDisplayRect.top > 0) {
                dy = -mDisplayRect.top;
            } else if (mDisplayRect.bottom < getHeight()) {
                dy = getHeight() - mDisplayRect.bottom;
            }
            mZoomMatrix.postTranslate(dx, dy);
            mDisplayRect.offset(dx, dy);
        }
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(mZoomMatrix);
    }
}
