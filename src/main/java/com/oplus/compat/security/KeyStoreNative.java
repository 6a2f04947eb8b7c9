/*
 * A private constructor blocks instances, and a holder binds reflection against
 * android.security.KeyStore when first initialized.
 */
package com.oplus.compat.security;

import android.security.KeyStore;

import com.oplus.utils.reflect.RefClass;

/**
 * @hide
 */
public class KeyStoreNative {
    private KeyStoreNative() {
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, KeyStore.class);
        }
    }

}
