// Stand-in for COUI's COUIChangeTextUtil (vendor UI library, served by no registry): font size capping by level and
// medium-weight text.
package com.garberex.appcompat.textutil;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class COUIChangeTextUtil {
    /** Largest font scale allowed for each level (index = level, 1..5). */
    private static final float[] MAX_SCALE = {1.0f, 1.0f, 1.15f, 1.3f, 1.45f, 1.6f};

    public static void adaptBoldAndMediumFont(Paint paint, boolean medium) {
        paint.setFakeBoldText(medium);
    }

    public static void adaptFontSize(TextView textView, int level) {
        float scale = textView.getResources().getConfiguration().fontScale;
        float size = textView.getTextSize();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSuitableFontSize(size / scale, scale, level));
    }

    public static float getSuitableFontSize(float size, float fontScale, int level) {
        float max = MAX_SCALE[Math.max(0, Math.min(level, MAX_SCALE.length - 1))];
        return size * Math.min(fontScale, max);
    }
}
