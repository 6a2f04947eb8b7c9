/*
 * Holds no state or behavior; the private constructor only prevents instances from being created.
 */
package com.oplus.compat.telephony;

import android.annotation.SuppressLint;

@SuppressLint("LongLogTag")
public class OplusTelephonyManagerNative {
    private OplusTelephonyManagerNative() {
    }
}
