/*
 * Computes an icon top margin: half of windowHeight minus divideHeight, less the icon height.
 */
package com.android.mail.utils;

import android.content.res.Resources;

public class HwCustUtil {
    public int setEmptyIconMarginTop(int windowHeight, int divideHeight, float height,
            Resources res) {
        return (int) ((windowHeight - divideHeight) / 2.0f - height);
    }
}
