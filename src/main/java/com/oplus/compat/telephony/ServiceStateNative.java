/*
 * Passes a private nested ReflectInfo class and ServiceState to RefClass.load when ReflectInfo
 * first initializes.
 */
package com.oplus.compat.telephony;

import android.telephony.ServiceState;

import com.oplus.utils.reflect.RefClass;

public class ServiceStateNative {
    private ServiceStateNative() {
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, ServiceState.class);
        }
    }
}
