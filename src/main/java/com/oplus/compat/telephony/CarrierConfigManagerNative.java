/*
 * Copies five static String values from CarrierConfigManager into public fields once, when the
 * class initializes, and only on R or later. The values are read from RefObject fields of the
 * nested ReflectInfo, whose own static block first passes itself and CarrierConfigManager to
 * RefClass.load.
 */
package com.oplus.compat.telephony;

import android.annotation.SuppressLint;
import android.telephony.CarrierConfigManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefObject;

@SuppressLint("LongLogTag")
public class CarrierConfigManagerNative {

    @RequiresApi
    public static String configKey1;
    @RequiresApi
    public static String configKey2;
    @RequiresApi
    public static String configKey3;
    @RequiresApi
    public static String configKey4;
    @RequiresApi
    public static String configKey5;

    static {
        try {
            if (VersionUtils.isAtLeastR()) {
                // The first access to ReflectInfo runs its static block before this read. The refs
                // are not paired by number: configKey1 takes keyRef3, configKey2 keyRef4,
                // configKey3 keyRef5, configKey4 keyRef1 and configKey5 keyRef2.
                configKey1 = ReflectInfo.keyRef3.getWithException(null);
                configKey2 = ReflectInfo.keyRef4.getWithException(null);
                configKey3 = ReflectInfo.keyRef5.getWithException(null);
                configKey4 = ReflectInfo.keyRef1.getWithException(null);
                configKey5 = ReflectInfo.keyRef2.getWithException(null);
            } else {
                // Below R, all five public fields stay null.
                Log.e("CarrierConfigManagerNative", "not supported before R");
            }
        } catch (Exception e) {
            // A throw ends the sequence, so keys assigned before it keep their values and the rest
            // stay null.
            Log.e("CarrierConfigManagerNative", e.toString());
        }
    }

    private CarrierConfigManagerNative() {
    }


    @SuppressLint("NewApi")
    private static class ReflectInfo {
        /**
         * None of the five refs is assigned in this file; they are read only after RefClass.load
         * has run in the block below.
         */
        private static RefObject<String> keyRef1;
        private static RefObject<String> keyRef2;
        private static RefObject<String> keyRef3;
        private static RefObject<String> keyRef4;
        private static RefObject<String> keyRef5;

        static {
            RefClass.load(ReflectInfo.class, CarrierConfigManager.class);
        }
    }

}
