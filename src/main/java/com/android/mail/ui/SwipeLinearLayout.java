/*
 * LinearLayout that, before drawing each child, asks its SimpleChoker to draw the circle matching
 * that child's position in mTargetViews, so the circle ends up under the child. When either field
 * is null, drawing is the plain LinearLayout behaviour. resetSimpleChoker turns the effect off.
 */
package com.android.mail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SwipeLinearLayout extends LinearLayout {
    private static String TAG = "SwipeLinearLayout";
    private boolean mIsRtl = false;
    private ArrayList<HashMap<String, Integer>> mTargetOptions = null;

    SimpleChoker mSimpleChoker = null;
    ArrayList<View> mTargetViews = null;

    public SwipeLinearLayout(Context context) {
        super(context);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTargetView(ArrayList<HashMap<String, Integer>> targetOptions) {
        this.mTargetOptions = targetOptions;
    }

    public void setDirection(boolean isRtl) {
        this.mIsRtl = isRtl;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mTargetViews != null && mSimpleChoker != null) {
            // indexOf returns -1 for children that are not in the list, and drawCircle ignores
            // that index.
            int index = mTargetViews.indexOf(child);
            mSimpleChoker.drawCircle(canvas, index);
        }
        // The child is drawn after the circle, so it covers the circle where they overlap.
        return super.drawChild(canvas, child, drawingTime);
    }
    public void resetSimpleChoker() {
        // With the choker set to null, drawChild skips circle drawing until the field is set
        // again.
        this.mSimpleChoker = null;
    }
}
