package com.heytap.addon.utils;

import android.os.Build;

/**
 * Which framework naming the device has: the OPLUS classes from Android R on, the OPPO classes on
 * Android Q, the OPPO implementation classes before.
 */
public class VersionUtils {
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
