// Stand-in for the mail-activation SDK's version check (cn.evledex.automail, served by no registry).
package cn.evledex.automail.utils;

import android.os.Build;

public final class VersionUtils {
    private VersionUtils() {
    }

    /** Android 4.3 (API 18) or later: the SDK's lowest supported system. */
    public static boolean isJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
