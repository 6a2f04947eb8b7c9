package miuix.transition;

import android.app.ActivityOptions;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for miuix's activity transition helper (the MIUI framework is not on this host). This host has no MIUI
 * scale-up window transition, so isSupportScaleUpDown answers false; makeScaleUpAnim hands on to the platform's
 * scale-up animation from the source rectangle of the view (the corner radius, background colour and animation style
 * are MIUI's and have no platform counterpart).
 */
public class ActivityOptionsHelper {

    public static boolean isSupportScaleUpDown() {
        return false;
    }

    public static ActivityOptions makeScaleUpAnim(View view, Rect sourceRect, int radius, int backgroundColor,
            int style) {
        return ActivityOptions.makeScaleUpAnimation(view, sourceRect.left, sourceRect.top, sourceRect.width(),
                sourceRect.height());
    }
}
