package com.velberia.mail.utils;

import android.content.Context;

import com.android.email.utils.ScreenUtils;

/**
 * The WPS build's device checks.
 */
public class DeviceUtils {

    /** Whether the device is a tablet, as the program tells it. */
    public static boolean isPad(Context context) {
        return ScreenUtils.isTabletDevice();
    }
}
