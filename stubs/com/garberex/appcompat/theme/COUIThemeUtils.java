// Stand-in for COUI's COUIThemeUtils (vendor UI library, served by no registry): resolves a theme colour attribute.
package com.garberex.appcompat.theme;

import android.content.Context;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIThemeUtils {
    public static int getThemeAttrColor(Context context, int attr) {
        return COUIContextUtil.getAttrColor(context, attr);
    }
}
