// Stand-in for a MIUIX UI library window helper (Xiaomi's UI library, served by no registry), under the decompiler's
// name and method that the tablet account list calls: the height of the system navigation bar.
package miuix.core.util;

import android.content.Context;

public class n_2 {
    public static int l(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
