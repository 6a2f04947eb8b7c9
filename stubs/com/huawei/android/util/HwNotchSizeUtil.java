// Stand-in for the Huawei framework's HwNotchSizeUtil (device framework, served by no registry): tells whether the
// screen has a notch and its size. This host's screen has none.
package com.huawei.android.util;

public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return false;
    }

    /** The notch's width and height in pixels: none here. */
    public static int[] getNotchSize() {
        return new int[] {0, 0};
    }
}
