// Stand-in for MIUIX's view utilities (Xiaomi's UI library, served by no registry): the night mode of a context's
// configuration and the layout direction of a view.
// Also a view's bottom padding (the inset kept free below its content) and its top padding (the one above it).
package miuix.internal.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public class ViewUtils {
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void k(View view, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    public static void l(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }
}
