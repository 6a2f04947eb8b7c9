// Stand-in for Flyme's com.meizu.common.util.CommonUtils (Meizu's UI library, served by no registry): reads a
// system property through the platform's SystemProperties.
package com.meizu.common.util;

import java.lang.reflect.Method;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The system property's value, or "" when it is not set or can't be read. */
    public static String getSystemProperties(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
