// Stand-in for MIUIX's device helper (Xiaomi's UI library, served by no registry): the kind of device a screen runs
// on, told by its smallest width.
package miuix.core.util;

import android.content.Context;

public class DeviceHelper {
    public static final int DEVICE_PHONE = 0;
    public static final int DEVICE_PAD = 2;

    /** A pad (2) from a smallest width of 600dp on, else a phone (0). */
    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DEVICE_PAD : DEVICE_PHONE;
    }
}
