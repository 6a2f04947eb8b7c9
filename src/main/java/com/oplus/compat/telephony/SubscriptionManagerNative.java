/*
 * Holds a private nested ReflectInfo class. Its static block passes itself and SubscriptionManager
 * to RefClass.load once, on first initialization. The private constructor prevents instances from
 * being created.
 */
package com.oplus.compat.telephony;

import android.annotation.SuppressLint;
import android.telephony.SubscriptionManager;

import com.oplus.utils.reflect.RefClass;

@SuppressLint("LongLogTag")
public class SubscriptionManagerNative {
    private SubscriptionManagerNative() {
    }

    @SuppressLint("NewApi")
    private static class ReflectInfo {

        static {
            RefClass.load(ReflectInfo.class, SubscriptionManager.class);
        }
    }
}
