// Stand-in for a MIUIX UI library window helper (Xiaomi's UI library, served by no registry), under the decompiler's
// name and method that EmptyStateInflationDelegate calls: the size of the screen that shows a view.
package miuix.core.util;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

public class w_2 {
    public static Point i(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
