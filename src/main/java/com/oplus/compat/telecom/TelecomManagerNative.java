/*
 * Passes a private nested ReflectInfo class and TelecomManager to RefClass.load when ReflectInfo
 * first initializes.
 */
package com.oplus.compat.telecom;

import android.telecom.TelecomManager;

import com.oplus.utils.reflect.RefClass;

public class TelecomManagerNative {
    private TelecomManagerNative() {
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, TelecomManager.class);
        }
    }
}
