/*
 * Resolves a theme attribute from the context's current theme into a color or a drawable,
 * recycling each TypedArray after its single read.
 */
package com.norvavio.multiwindow.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class AttrUtils {
    public static int getAttrColor(Context context, int resId, int defaultColor) {
        int[] attrs = new int[]{resId};
        TypedArray types = context.getTheme().obtainStyledAttributes(attrs);
        // The fallback defaultColor is a color resource id that Java evaluates before getColor
        // runs, so it must resolve even when the theme defines the attribute.
        int color = types.getColor(0, context.getResources().getColor(defaultColor));
        types.recycle();
        return color;
    }

    public static Drawable getAttrDrawable(Context context, int resId) {
        int[] attrs = new int[]{resId};
        TypedArray types = context.getTheme().obtainStyledAttributes(attrs);
        // Returns null when the theme leaves the attribute undefined.
        Drawable drawable = types.getDrawable(0);
        types.recycle();
        return drawable;
    }
}
