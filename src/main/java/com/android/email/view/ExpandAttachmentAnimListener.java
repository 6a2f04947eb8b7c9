/*
 * Slides and fades a LinearLayout's children together while a ValueAnimator runs. setExpanded must
 * come before the animation starts: it records the direction and sizes the offsets array from the
 * current child count, which must stay unchanged.
 */
package com.android.email.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.utility.CubicBezier;

public class ExpandAttachmentAnimListener implements ValueAnimator.AnimatorUpdateListener {
    LinearLayout container;
    int[] offsets;
    boolean expanded;

    public ExpandAttachmentAnimListener(LinearLayout view) {
        this.container = view;
    }

    /**
     * Each offset is the distance from a child's right edge to the last child's right edge: edges
     * at 100, 200 and 300 give −200, −100 and 0, so the last child never moves.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        int count = container.getChildCount();
        offsets = new int[count];
        for (int i = 0; i < count; i++) {
            offsets[i] = container.getChildAt(i).getRight() - container.getChildAt(count - 1).getRight();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        CubicBezier offsetCurve = new CubicBezier(0.01, 0.0, 0.05, 1.0);
        double offsetMultiple = offsetCurve.getInterpolation(value);
        CubicBezier alphaCurve = new CubicBezier(0.33, 0.0, 0.34, 1.0);
        double alpha = alphaCurve.getInterpolation(value);
        // When expanded, translation runs from 0 to minus the offset and alpha from 1 to 0;
        // otherwise translation runs from minus the offset back to 0.
        if (expanded) {
            offsetMultiple = -offsetMultiple;
            alpha = 1 - alpha;
        } else {
            offsetMultiple = offsetMultiple - 1;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setTranslationX((int) (offsetMultiple * offsets[i]));
            child.setAlpha((float) alpha);
            // Visibility changes only at the exact end values.
            if (value == 0 && !expanded) {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            }

            if (value == 1 && expanded) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
}
