/*
 * Resolves action-bar extension methods by reflection from a class looked up by name; most of the
 * signatures take an HwToolbar next to, or instead of, the ActionBar. The static block stores each
 * Method returned by HwUtils.getMethod. The public methods pass the stored Method, the class
 * object as receiver, and their arguments to HwUtils.invoke. A failure to load a class is only
 * logged, which leaves that class field null for the lookups that follow.
 */
package com.huawei.emailcommon.utility;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.View;

import com.android.baseutils.LogUtils;

import huawei.android.widget.HwToolbar;

import java.lang.reflect.Method;

public class HwActionBarExHelper {
    // ActionBarEx feature
    private static Method sMethodSetStartIcon, sMethodSetEndIcon, sMethodSetCustomTitle;

    private static Class<?> sClassActionBarEx = null;

    private static Method sMethodSetActionBarDraggable, sMethodResetDragAnimation,
            sMethodSetLazyMode, sMethodSetCanDragFromContent;

    private static Method sMethodSetStartContentDescription, sMethodSetEndContentDescription;

    private static Method sMethodSetImageResource, sMethodSetActionVisible;

    private static Class<?> sClassActionModeEx = null;

    static {
        try {
            sClassActionBarEx = Class.forName("huawei.android.widget.ActionBarEx");
        } catch (Exception e) {
            LogUtils.e("ActionBarExHelper", "Get ActionBarEx class failed->", e);
        }

        // Each public method must pass its arguments in this order, because invoke forwards its
        // varargs positionally after the receiver.
        sMethodSetStartIcon = getMethod(sClassActionBarEx, "setStartIcon", ActionBar.class, HwToolbar.class, boolean.class,
                Drawable.class, View.OnClickListener.class);
        sMethodSetEndIcon = getMethod(sClassActionBarEx, "setEndIcon", ActionBar.class, HwToolbar.class,
                boolean.class, Drawable.class, View.OnClickListener.class);
        sMethodSetCustomTitle = getMethod(sClassActionBarEx, "setCustomTitle", ActionBar.class, HwToolbar.class,
                View.class);
        sMethodSetActionBarDraggable = getMethod(sClassActionBarEx, "setActionBarDraggable",
                ActionBar.class, boolean.class);
        sMethodResetDragAnimation = getMethod(sClassActionBarEx, "resetDragAnimation",
                ActionBar.class);
        sMethodSetLazyMode = getMethod(sClassActionBarEx, "setLazyMode", ActionBar.class,
                boolean.class);
        sMethodSetCanDragFromContent = getMethod(sClassActionBarEx, "setCanDragFromContent",
                ActionBar.class, boolean.class);
        // The content-description lookups take only the toolbar, with no ActionBar.
        sMethodSetStartContentDescription = getMethod(sClassActionBarEx,
                "setStartContentDescription", HwToolbar.class, CharSequence.class);
        sMethodSetEndContentDescription = getMethod(sClassActionBarEx, "setEndContentDescription",
                HwToolbar.class, CharSequence.class);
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
     * After forwarding to the extension, home-as-up is disabled when the start icon is visible and
     * enabled when it is hidden. A null bar skips only this second step.
     */
    public static void setStartIcon(ActionBar bar, HwToolbar toolbar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        invoke(sMethodSetStartIcon, sClassActionBarEx, bar, toolbar, visible, icon, listener);
        if(bar != null) {
            bar.setDisplayHomeAsUpEnabled(visible ? false : true);
        }
    }

    /**
     * Forwards unchanged; unlike setStartIcon, it leaves the ActionBar's home-as-up state alone.
     */
    public static void setEndIcon(ActionBar bar, HwToolbar toobar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        invoke(sMethodSetEndIcon, sClassActionBarEx, bar, toobar, visible, icon, listener);
    }

    /**
     * Passes only the toolbar and the text, matching the parameter types used in the lookup.
     */
    public static void setStartContentDescription(HwToolbar toolbar, CharSequence description) {
        invoke(sMethodSetStartContentDescription, sClassActionBarEx, toolbar, description);
    }

    /**
     * The custom view is passed after the bar and toolbar, in the order of the lookup.
     */
    public static void setCustomTitle(ActionBar bar, HwToolbar toolbar, View custom) {
        invoke(sMethodSetCustomTitle, sClassActionBarEx, bar, toolbar, custom);
    }
}
