package com.android.email.messageview.newlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.EmailLog;

/**
 * An abstract class representing an overlaid view in the message view.
 * Clients should extend this class to add overlays to the message view.
 */
public abstract class MessageViewOverlayItem {

    protected View mRootView;

    private int mTop;

    private int mHeight;

    private int mPosition;

    /** Whether this item's height has changed since it was last marked as measured */
    private boolean mNeedsMeasure;

    public abstract View createView(Context context, LayoutInflater inflater, ViewGroup root);

    public abstract void bindView(View view, boolean hasFocus);

    public abstract boolean isContiguous();

    /**
     * Does this overlay item's first view affect the snap-screen behavior?
     *
     * @return {@code false} by default
     */
    public boolean canPushSnapHeader() {
        return false;
    }

    public void rebindView(View v) {}

    /**
     * Returns the view type of this {@link MessageViewOverlayItem}.
     */
    public abstract int getType();

    public void setTop(int top) {
        mTop = top;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Set the height of this overlay item.
     *
     * @return true if the height changed from before
     */
    public boolean setHeight(int height) {
        // Only a real change marks the item dirty; setting the same height again leaves the
        // measurement flag as it was.
        EmailLog.logi2("MessageviewOverlayItem", "IN setHeight=%dpx of overlay item: %s", height, this);
        if (mHeight != height) {
            mHeight = height;
            mNeedsMeasure = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stays false from a height change or invalidateMeasurement() until markMeasurementValid() is
     * called.
     */
    public boolean isMeasurementValid() {
        return !mNeedsMeasure;
    }

    public void invalidateMeasurement() {
        mNeedsMeasure = true;
    }

    public void markMeasurementValid() {
        mNeedsMeasure = false;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Overlays sit at the bottom of their slot unless a subclass overrides this.
     */
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
