/*
 * Holds a private nested ReflectInfo class. Its static block passes itself and CarrierIdentifier
 * to RefClass.load once, the first time that nested class is initialized.
 */
package com.oplus.compat.service.carrier;

import android.annotation.SuppressLint;
import android.service.carrier.CarrierIdentifier;

import com.oplus.utils.reflect.RefClass;

public class CarrierIdentifierNative {
    private CarrierIdentifierNative() {
    }

    @SuppressLint("NewApi")
    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, CarrierIdentifier.class);
        }
    }
}
