/*
 * Probes android.app.Activity by reflection for seven methods and records in IS_PRESS_SUPPORT
 * whether all of them were found. The flag is set true as soon as the class loads. Each lookup
 * that returns null clears it again, so the flag ends true only if the class loaded and every
 * lookup succeeded.
 */
package com.huawei.emailcommon.utility;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.baseutils.LogUtils;

import java.lang.reflect.Method;

public class ActivityHelper {
    private static boolean IS_PRESS_SUPPORT = false;
    private static Method sMethodShrinkContent, sMethodResetPeekArea,
            sMethodOnExit, sMethodAddPeekAction, sMethodShowConfirmPanel,
            sMethodHideConfirmPanel, sMethodSetIsPeeking;

    private static Class<?> sClassActivity = null;

    static {
        try {
            sClassActivity = Class.forName("android.app.Activity");
            // Set before the lookups below; setting it afterwards would overwrite the failures
            // those lookups record.
            IS_PRESS_SUPPORT = true;
        } catch (ClassNotFoundException e) {
            LogUtils.e("ActivityHelper", "load class android.app.Activity failed");
        }

        sMethodShrinkContent = getMethod(sClassActivity, "shrinkContent");
        sMethodResetPeekArea = getMethod(sClassActivity, "resetPeekArea");
        sMethodOnExit = getMethod(sClassActivity, "onExit");
        sMethodAddPeekAction = getMethod(sClassActivity, "addPeekAction", String.class,
                Drawable.class, View.OnClickListener.class);
        sMethodShowConfirmPanel = getMethod(sClassActivity, "showConfirmPanel");
        sMethodHideConfirmPanel = getMethod(sClassActivity, "hideConfirmPanel");
        sMethodSetIsPeeking = getMethod(sClassActivity, "setIsPeeking", boolean.class);
    }

    /**
     * Wraps HwUtils.getMethod so that a null result both clears the support flag and logs the
     * missing method name.
     */
    private static Method getMethod(final Class<?> clazz, final String methodName,
            final Class<?>... parameterTypes) {
        Method classMethod = HwUtils.getMethod(clazz, methodName, parameterTypes);
        if (classMethod == null) {
            IS_PRESS_SUPPORT = false;
            LogUtils.d("ActivityHelper", "getMethod method name :" + methodName);
        }
        return classMethod;
    }
}
