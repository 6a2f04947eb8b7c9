// Stand-in for COUI's COUITintUtil (vendor UI library, served by no registry): tints a drawable.
package com.garberex.appcompat.tintimageview;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class COUITintUtil {
    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable != null) {
            drawable.mutate().setTintList(colors);
        }
        return drawable;
    }
}
