/*
 * Passes a private nested ReflectInfo class and MccTable to RefClass.load when ReflectInfo first
 * initializes.
 */
package com.oplus.compat.telephony;

import com.android.internal.telephony.MccTable;
import com.oplus.utils.reflect.RefClass;

public class MccTableNative {
    private MccTableNative() {
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, MccTable.class);
        }
    }
}
