// Stand-in for the Huawei framework's HwCutoutUtil (device UI framework, served by no registry): whether a window must
// keep clear of the display cutout, and the padding that does so. This host's screen has no cutout, so no view needs
// to be fitted; the rotation is the display's.
package huawei.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

public class HwCutoutUtil {
    private int mDisplayRotate;

    /** Whether the view of this activity lies under a cutout and must be padded: never here. */
    public static boolean needDoCutoutFit(View view, Activity activity) {
        return false;
    }

    /** Whether the device shows an on-screen navigation bar. */
    public static boolean isNavigationBarExist(Activity activity) {
        int id = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && activity.getResources().getBoolean(id);
    }

    /** Reads the display's rotation for the insets that the view received. */
    public void checkCutoutStatus(WindowInsets insets, View view, Activity activity) {
        mDisplayRotate = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public int getDisplayRotate() {
        return mDisplayRotate;
    }

    /** Pads the view clear of the cutout: with no cutout, its own paddings. */
    public void doCutoutPadding(View view, int leftPadding, int rightPadding) {
        view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, view.getPaddingBottom());
    }
}
