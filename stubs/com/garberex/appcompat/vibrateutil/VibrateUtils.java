// Stand-in for COUI's VibrateUtils (vendor UI library, served by no registry): the host has no linear motor.
package com.garberex.appcompat.vibrateutil;

import android.content.Context;

public class VibrateUtils {
    public static boolean isLinearMotorVersion(Context context) {
        return false;
    }
}
