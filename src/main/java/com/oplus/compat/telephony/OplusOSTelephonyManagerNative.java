/*
 * Resolves one class name and two method names once, in field order, when the class initializes.
 * Each resolver returns a fixed string when VersionUtils.isOplusNamingSupported() holds; otherwise
 * it returns the null from its fallback. ReflectInfo loads against the OplusOSTelephonyManager
 * class literal, not the resolved class name.
 */
package com.oplus.compat.telephony;

import android.annotation.SuppressLint;
import android.telephony.OplusOSTelephonyManager;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.utils.reflect.RefClass;

@SuppressLint("LongLogTag")
public class OplusOSTelephonyManagerNative {
    /**
     * All three resolvers use the same check, so these fields are either all set or all null.
     */
    private static final String telephonyManagerClassName = resolveTelephonyManagerClassName();
    private static final String isImsRegisteredMethodName = resolveIsImsRegisteredMethodName();
    private static final String imeiMethodName = resolveImeiMethodName();

    private OplusOSTelephonyManagerNative() {
    }

    private static String resolveTelephonyManagerClassName() {
        if (VersionUtils.isOplusNamingSupported()) {
            return "android.telephony.OplusOSTelephonyManager";
        } else {
            // The fallbacks are typed Object, which is why the casts are needed; a null cast to
            // String causes no error.
            return (String) fallbackClassName();
        }
    }

    @OplusCompatibleMethod
    private static Object fallbackClassName() {
        return null;
    }

    private static String resolveImeiMethodName() {
        if (VersionUtils.isOplusNamingSupported()) {
            return "oplus_get_qcom_ltecdma_imei";
        } else {
            return (String) fallbackImeiMethod();
        }
    }

    @OplusCompatibleMethod
    private static Object fallbackImeiMethod() {
        return null;
    }

    private static String resolveIsImsRegisteredMethodName() {
        if (VersionUtils.isOplusNamingSupported()) {
            return "oplus_is_ims_registered_result";
        } else {
            return (String) fallbackImsMethod();
        }
    }

    @OplusCompatibleMethod
    private static Object fallbackImsMethod() {
        return null;
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, OplusOSTelephonyManager.class);
        }
    }
}
