// Stand-in for COUI's UIUtil (vendor UI library, served by no registry): the screen's real width.
package com.garberex.appcompat.uiutil;

import android.content.Context;
import android.view.WindowManager;

public class UIUtil {
    public static int getScreenWidthRealSize(Context context) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        return wm.getMaximumWindowMetrics().getBounds().width();
    }
}
