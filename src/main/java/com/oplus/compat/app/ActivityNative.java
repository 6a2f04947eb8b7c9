/*
 * Non-instantiable holder whose nested class, once initialized, passes itself and Activity to
 * RefClass.load.
 */
package com.oplus.compat.app;

import android.app.Activity;

import com.oplus.utils.reflect.RefClass;

public class ActivityNative {
    private ActivityNative() {
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, Activity.class);
        }
    }
}
