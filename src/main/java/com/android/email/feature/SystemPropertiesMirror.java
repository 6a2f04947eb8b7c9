/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String). The
 * method is bound once, when the nested RefSystemProperties class is first initialised.
 * getProperty returns an empty string when the method could not be bound, and otherwise passes an
 * empty string as the default to callWithDefault.
 */
package com.android.email.feature;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.android.email.utils.LogUtils;
import com.oplus.utils.reflect.MethodName;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;

public class SystemPropertiesMirror {
    private static final String TAG = "SystemPropertiesMirror";

    @NonNull
    public static String getProperty(@NonNull String key) {
        // Reading this field triggers the static initialiser of RefSystemProperties on first use.
        RefMethod<String> getMethod = RefSystemProperties.getMethod;
        if (getMethod == null) {
            LogUtils.error(TAG, "failed to mirror method get(key)");
            return "";
        }
        // The receiver is null because SystemProperties.get is a static method.
        return getMethod.callWithDefault(null, "", key);
    }

    @VisibleForTesting
    static class RefSystemProperties {
        @MethodName(name = "get", params = {String.class})
        public static RefMethod<String> getMethod;

        static {
            // Catching Throwable stops a failed load from turning into
            // ExceptionInInitializerError. The class still initialises, and getProperty can report
            // the missing method and return an empty string.
            try {
                if (RefClass.load(RefSystemProperties.class, "android.os.SystemProperties") == null) {
                    LogUtils.error(SystemPropertiesMirror.TAG, "failed to load class: %s", "android.os.SystemProperties");
                }
            } catch (Throwable e) {
                LogUtils.error(SystemPropertiesMirror.TAG, "error when load class: %s and message: %s", "android.os.SystemProperties", e.getMessage());
            }
        }
    }
}
