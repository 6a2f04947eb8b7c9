/*
 * Picks the platform implementation for the running device, checking in order for a Robolectric
 * test run, a tablet, either of two device names, and otherwise falling back to the phone
 * platform.
 */
package com.norvavio.multiwindow.action.platform;

import miui.os.Build;

public class PlatformFactory {
    public static IPlatform getPlatform() {
        // Checked first, so a Robolectric run returns before any device check is made.
        if (isRoboUnitTest()) {
            return new RobolectricTestPlatform();
        } else if (isPad()) {
            return new PadPlatform();
        } else if (isJ18() || isL18()) {
            return new G18Platform();
        }
        return new PhonePlatform();
    }

    private static boolean isPad() {
        return Build.IS_TABLET;
    }

    public static boolean isJ18() {
        return "cetus".equals(Build.DEVICE);
    }

    public static boolean isL18() {
        return "zizhan".equals(Build.DEVICE);
    }

    public static boolean isRoboUnitTest() {
        return "robolectric".equalsIgnoreCase(android.os.Build.FINGERPRINT);
    }
}
