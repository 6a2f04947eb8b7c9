/*
 * Resolves optional action-bar and action-mode extension methods by reflection when the class
 * loads, and exposes two of them as static calls. Both extension classes are looked up by name.
 * Each method lookup is delegated to HwUtils.getMethod, and the result is kept in a static field.
 * The public methods pass the stored Method, the looked-up class object as receiver, and the
 * ActionBar to HwUtils.invoke. Failures to load a class are only logged, so a class field can stay
 * null, and the lookups that follow then receive a null class.
 */
package com.huawei.emailcommon.utility;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.View;

import com.android.baseutils.LogUtils;

import java.lang.reflect.Method;

public class ActionBarExHelper {
    // ActionBarEx feature
    private static Method sMethodSetStartIcon, sMethodSetEndIcon, sMethodSetCustomTitle;

    private static Class<?> sClassActionBarEx = null;

    private static Method sMethodSetActionBarDraggable, sMethodResetDragAnimation,
            sMethodSetLazyMode, sMethodSetCanDragFromContent;

    private static Method sMethodSetStartContentDescription, sMethodSetEndContentDescription;

    private static Method sMethodSetImageResource, sMethodSetActionVisible;

    private static Class<?> sClassActionModeEx = null;

    static {
        // Catching the exception keeps a missing extension class from failing this class's
        // initialization; the class field simply stays null.
        try {
            sClassActionBarEx = Class.forName("com.huawei.android.app.ActionBarEx");
        } catch (Exception e) {
            LogUtils.e("ActionBarExHelper", "Get ActionBarEx class failed->", e);
        }

        // Reflective lookup matches by name and exact parameter types, so these type lists must
        // mirror the target signatures.
        sMethodSetStartIcon = getMethod(sClassActionBarEx, "setStartIcon", ActionBar.class,
                boolean.class, Drawable.class, View.OnClickListener.class);
        sMethodSetEndIcon = getMethod(sClassActionBarEx, "setEndIcon", ActionBar.class,
                boolean.class, Drawable.class, View.OnClickListener.class);
        sMethodSetCustomTitle = getMethod(sClassActionBarEx, "setCustomTitle", ActionBar.class,
                View.class);
        sMethodSetActionBarDraggable = getMethod(sClassActionBarEx, "setActionBarDraggable",
                ActionBar.class, boolean.class);
        sMethodResetDragAnimation = getMethod(sClassActionBarEx, "resetDragAnimation",
                ActionBar.class);
        sMethodSetLazyMode = getMethod(sClassActionBarEx, "setLazyMode", ActionBar.class,
                boolean.class);
        sMethodSetCanDragFromContent = getMethod(sClassActionBarEx, "setCanDragFromContent",
                ActionBar.class, boolean.class);
        sMethodSetStartContentDescription = getMethod(sClassActionBarEx,
                "setStartContentDescription", ActionBar.class, CharSequence.class);
        sMethodSetEndContentDescription = getMethod(sClassActionBarEx, "setEndContentDescription",
                ActionBar.class, CharSequence.class);
        // Loaded in its own try block, so a missing action-mode class is logged separately from
        // the action-bar class.
        try {
            sClassActionModeEx = Class.forName("com.huawei.android.view.ActionModeEx");
        } catch (Exception e) {
            LogUtils.e("ActionBarExHelper", "Get ActionBarEx class failed->", e);
        }
        sMethodSetImageResource = getMethod(sClassActionModeEx, "setImageResource",
                ActionMode.class, int.class, int.class);
        sMethodSetActionVisible = getMethod(sClassActionModeEx, "setActionVisible",
                ActionMode.class, boolean.class, boolean.class);
    }

    private static Method getMethod(final Class<?> clazz, final String methodName,
            final Class<?>... parameterTypes) {
        return HwUtils.getMethod(clazz, methodName, parameterTypes);
    }

    private static void invoke(final Method method, final Object obj, final Object... args) {
        HwUtils.invoke(method, obj, args);
    }

    /**
     * The bar becomes the first argument after the class receiver. What happens if the method was
     * not resolved depends on HwUtils.invoke.
     */
    public static void setActionBarDraggable(final ActionBar bar, final boolean draggable) {
        invoke(sMethodSetActionBarDraggable, sClassActionBarEx, bar, draggable);
    }

    /**
     * Same forwarding as above, with only the bar as argument.
     */
    public static void resetDragAnimation(final ActionBar bar) {
        invoke(sMethodResetDragAnimation, sClassActionBarEx, bar);
    }

}
