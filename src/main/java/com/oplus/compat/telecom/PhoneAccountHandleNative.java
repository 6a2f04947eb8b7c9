/*
 * Holds a private nested ReflectInfo class. Its static block passes itself and PhoneAccountHandle
 * to RefClass.load on its first initialization.
 */
package com.oplus.compat.telecom;

import android.annotation.SuppressLint;
import android.telecom.PhoneAccountHandle;

import com.oplus.utils.reflect.RefClass;

public class PhoneAccountHandleNative {
    private PhoneAccountHandleNative() {
    }

    @SuppressLint("NewApi")
    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, PhoneAccountHandle.class);
        }
    }
}
