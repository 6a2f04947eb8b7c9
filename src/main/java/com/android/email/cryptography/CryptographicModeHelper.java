/*
 * Detects once, at class load, whether an optional platform class is present, and reads the
 * cryptographic mode by calling its no-argument static method through reflection. The loaded class
 * reference is the only shared state: when it is null, checkCryptographicMode returns mode 0. The
 * reflection exceptions that are caught are logged and turned into a null result instead of being
 * thrown.
 */
package com.android.email.cryptography;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CryptographicModeHelper {

    /**
     * Set only by the static initializer; it stays null when the class cannot be loaded.
     */
    private static Class sCryptographicModesClass = null;

    static {
        try {
            sCryptographicModesClass = Class.forName("com.motorola.android.cryptography.CryptographicMode");
            Log.i(CryptographicModeHelper.class.getName(), "Cryptographic modes supported!");
        } catch (ClassNotFoundException e) {
            Log.i(CryptographicModeHelper.class.getName(), "Cryptographic modes are not supported");
        }
    }

    public static boolean isCryptographicModesSupported() {
        return (sCryptographicModesClass != null);
    }

    public static int checkCryptographicMode() {

        int result = 0; // regular mode
        if (isCryptographicModesSupported()) {
            Integer value = (Integer) callStaticMethod("checkCryptographicMode");
            // A null here means callStaticMethod caught a reflection failure, so the mode falls
            // back to 0 rather than failing on unboxing.
            if (value == null) {
                Log.w(CryptographicModeHelper.class.getName(), "Cannot find method getEnabledCryptographicMode, returning Regular mode as result");
                value = 0;
            }
            result = value.intValue();
        }

        return result;
    }

    private static Object callStaticMethod(String methodName) {
        Object ret = null;

        try {
            Method method = sCryptographicModesClass.getMethod(methodName);
            ret = method.invoke(null);
        } catch (NoSuchMethodException e) {
            Log.e(CryptographicModeHelper.class.getName(), "Cannot find method: " + methodName, e);
        } catch (IllegalArgumentException e) {
            Log.e(CryptographicModeHelper.class.getName(), "Invalid argumments to method " + methodName, e);
        } catch (IllegalAccessException e) {
            Log.e(CryptographicModeHelper.class.getName(), "Method inaccessible: " + methodName, e);
        } catch (InvocationTargetException e) {
            Log.e(CryptographicModeHelper.class.getName(), "Cannot invoke " + methodName, e);
        }

        return ret;
    }
}
