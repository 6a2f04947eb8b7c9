// Stand-in for Flyme's com.meizu.common.drawble.StrokeGradientDrawable (Meizu's UI library, served by no registry):
// the outlined background of the circular progress button, on the platform's GradientDrawable.
package com.meizu.common.drawble;

import android.graphics.drawable.GradientDrawable;

public class StrokeGradientDrawable extends GradientDrawable {
    private int mStrokeWidth;
    private int mStrokeColor;

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        setStroke(strokeWidth, mStrokeColor);
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        setStroke(mStrokeWidth, strokeColor);
    }
}
