package com.amazon.pim.platform.utils;

import android.app.Activity;

/**
 * Stand-in for the Amazon PIM platform's head tracking switch (the device's dynamic perspective
 * cameras), on a host without head tracking: there is nothing to switch.
 */
public class HeadTrackingUtils {

    public static void setHeadTracking(Activity activity, boolean enabled) {
    }
}
