package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class ToastUtils {
    /** The screen the toasts are shown on, held weakly so that it can go. */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    /** The toasts show on this screen from now on. */
    public static void attach(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
