package com.android.email.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Class to contain utilities around camera capturing.
 */
public class CameraCaptureUtils {

    public static boolean isCameraSupported(Context context) {
        // True for a camera facing any direction, including external ones.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
