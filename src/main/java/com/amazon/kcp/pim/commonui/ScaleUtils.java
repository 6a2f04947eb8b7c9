/*
 * Turns dimension resources into pixel sizes scaled once more by the user's font scale.
 */
package com.amazon.kcp.pim.commonui;

import android.content.res.Resources;
import android.content.res.TypedArray;

public class ScaleUtils {

    public static int getScaledPixelSize(Resources res, int id) throws Resources.NotFoundException {
        return calculateScaledValue(res, res.getDimensionPixelSize(id));
    }

    public static int getScaledPixelSize(TypedArray a, int index, int defaultValue) {
        return calculateScaledValue(a.getResources(), a.getDimensionPixelSize(index, defaultValue));
    }

    public static int calculateScaledValue(Resources resources, int value) {
        float fontScale = resources.getConfiguration().fontScale;
        // Rounds half up for positive values, e.g. 15 px at scale 1.15 gives 17.25 + 0.5 = 17.75,
        // truncated to 17; at a scale of exactly 1.0 the value returns unchanged.
        return fontScale != 1.0f ? (int)((value * fontScale) + 0.5f) : value;
    }
}
