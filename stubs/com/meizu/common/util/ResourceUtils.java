// Stand-in for Flyme's com.meizu.common.util.ResourceUtils (Meizu's UI library, served by no registry): the
// status bar's height from the platform's dimension.
package com.meizu.common.util;

import android.content.Context;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
