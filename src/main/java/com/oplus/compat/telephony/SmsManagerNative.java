/*
 * Passes a private nested ReflectInfo class and the SmsManager class name, given as a string, to
 * RefClass.load on first initialization.
 */
package com.oplus.compat.telephony;

import com.oplus.utils.reflect.RefClass;

public class SmsManagerNative {
    private SmsManagerNative() {
    }
    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, "android.telephony.SmsManager");
        }
    }

}
