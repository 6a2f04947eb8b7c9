// Stand-in for COUI's COUIResponsiveUtils (vendor UI library, served by no registry): window size class by width.
package com.garberex.appcompat.grid;

import android.content.Context;

public class COUIResponsiveUtils {
    /** A window of 840dp or more is a large screen. */
    public static boolean isLargeScreen(Context context, int widthPx) {
        return widthPx / context.getResources().getDisplayMetrics().density >= 840;
    }
}
