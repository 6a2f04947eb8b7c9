// Stand-in for the navigation bar helper of Flyme's support library (flyme.support.v7, Meizu's UI library that no
// registry serves): the navigation bar's height from the platform's dimension, and its icons' colour.
package flyme.support.v7.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

public class NavigationBarUtils {

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Dark icons on a light navigation bar, or light ones. */
    public static void setDarkIconColor(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
