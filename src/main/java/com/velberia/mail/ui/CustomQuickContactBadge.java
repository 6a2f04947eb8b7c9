package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

public class CustomQuickContactBadge extends QuickContactBadge {

    public CustomQuickContactBadge(Context context, AttributeSet attrset) {
        super(context, attrset);
    }

    /**
     * @param inputSize the measure spec passed to {@link #onMeasure(int, int)}.
     * @return the spec enlarged by 6 at a density of 2.0, otherwise unchanged.
     */
    private int adjustForDensity(int inputSize) {
        float density = getResources().getDisplayMetrics().density;

        // Only an exact density of 2.0 matches. (int) density is cast before multiplying, so 2.0
        // gives 2 * 3 = 6.
        if (density == 2.0) {
            inputSize += (int) density * 3;
            MeasureSpec.makeMeasureSpec(inputSize, MeasureSpec.AT_MOST);
        }

        return inputSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height specs go through the same adjustment.
        super.onMeasure(adjustForDensity(widthMeasureSpec), adjustForDensity(heightMeasureSpec));
    }
}
