/*
 * Non-instantiable holder whose nested class runs RefClass.load on itself and AppOpsManager during
 * static initialization.
 */
package com.oplus.compat.app;

import android.app.AppOpsManager;

import com.oplus.utils.reflect.RefClass;

public class AppOpsManagerNative {
    private AppOpsManagerNative() {
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, AppOpsManager.class);
        }
    }
}
