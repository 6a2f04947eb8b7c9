package com.oplus.compat.utils.util;

import android.os.Build;

import com.oplus.os.OplusBuild;

/**
 * Android and OPLUS OS version checks for the compat classes. The OPLUS framework naming and SDK
 * come with Android R; the phone constants are reachable directly from Android S.
 */
public class VersionUtils {
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isOplusNamingSupported() {
        return isAtLeastR();
    }

    public static boolean isOplusSdkSupported() {
        return isAtLeastR() && OplusBuild.VERSION.SDK_VERSION >= 30;
    }

    public static boolean isPhoneConstantAccessible() {
        return isAtLeastS();
    }
}
