package com.velberia.mail.utils;

import android.os.SystemProperties;

/**
 * The device's system properties, read through the platform's SystemProperties.
 */
public class SystemPropsUtils {

    /** The property's value, or def when it is not set. */
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /** The device's model, as the signature of a global build names it. */
    public static String getModelNumber() {
        return get("ro.product.model", android.os.Build.MODEL);
    }
}
