/*
 * Resolves a class name once, when the class initializes, and keeps it in managerClassName. It is
 * a fixed string when the Oplus SDK check passes, and otherwise comes from getDefaultValue, which
 * yields null. A nested holder binds reflection against the named customize platform class.
 */
package com.oplus.compat.os.customize;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.utils.reflect.RefClass;

/**
 * android.os.customize.OplusCustomizeRestrictionManager reflection
 *
 * {@hide}
 */
public class OplusCustomizeRestrictionManagerNative {
    private static final String managerClassName = resolveClassName();

    private OplusCustomizeRestrictionManagerNative() {
    }


    private static String resolveClassName() {
        if (VersionUtils.isOplusSdkSupported()) {
            return "com.oplus.screenrecorder.RestrictionManager";
        }
        return (String) getDefaultValue();
    }

    @OplusCompatibleMethod
    private static Object getDefaultValue() {
        return null;
    }

    private static class ReflectInfo {
        static {
            // RefClass.load runs only when ReflectInfo is first initialized, not when the outer
            // class loads.
            RefClass.load(ReflectInfo.class, "android.os.customize.OplusCustomizeRestrictionManager");
        }
    }
}
