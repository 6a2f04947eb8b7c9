/*
 * Exposes private members of COUIBottomSheetDialog through reflection, so code in this package can
 * read and replace its pre-draw listener, read a Handler it holds, set one of its boolean flags
 * and call three of its no-argument methods. The static block binds the Ref fields once, when the
 * class is first used. Each public method then checks its own field. If binding left that field
 * null, the method logs an error and does nothing, and getters return null. Callers must treat a
 * null from a getter as "unavailable" and each setter or call as best effort.
 */
package com.android.email.oplusui.dialog;

import android.animation.Animator;
import android.os.Handler;
import android.view.ViewTreeObserver;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.utils.LogUtils;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.oplus.utils.reflect.MethodName;
import com.oplus.utils.reflect.RefBoolean;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;
import com.oplus.utils.reflect.RefObject;

class COUIBottomSheetDialogMirror {

    /**
     * Reflective handle to a boolean on the dialog. It is only written here, never read.
     */
    @Keep
    public static RefBoolean mIsAutoShowKeyboardAfterR;

    /**
     * Reflective handle to a Handler held by the dialog. Callers remove its pending messages with
     * what 1000.
     */
    @Keep
    public static RefObject<Handler> mFirstShowKeyboardHandler;

    /**
     * Handle to the dialog's pre-draw listener, both read and written, so the listener can be
     * swapped for a wrapper after the dialog is built.
     */
    @Keep
    public static RefObject<ViewTreeObserver.OnPreDrawListener> mOnPreDrawListener;

    /**
     * Methods are resolved from the name and empty parameter list in each annotation, so all three
     * mirrored methods take no arguments.
     */
    @MethodName(name = "stopCurrentRunningViewTranslationAnim", params = {})
    public static RefMethod<Void> stopCurrentRunningViewTranslationAnimMethod;

    @MethodName(name = "getPanelShowAnimListener", params = {})
    public static RefMethod<Animator.AnimatorListener> panelShowAnimListenerMethod;

    @MethodName(name = "removeOnPreDrawListener", params = {})
    public static RefMethod<Void> removeOnPreDrawListenerMethod;

    static {
        // Binding runs once per class load. Throwable is caught so that a member that cannot be
        // found does not fail class initialization, which would make every later use of this class
        // throw. Fields that stay unbound remain null, and each method below checks for that.
        try {
            RefClass.load(COUIBottomSheetDialogMirror.class, COUIBottomSheetDialog.class);
        } catch (final Throwable e) {
            LogUtils.error("COUIBottomSheetDialogMirror", "failed to mirror "
                    + "COUIBottomSheetDialog and message: %s", e.getMessage());
        }
    }

    public static void setAutoShowKeyboardAfterR(@NonNull final COUIBottomSheetDialog target,
            final boolean autoShowKeyboardAfterR) {
        if (mIsAutoShowKeyboardAfterR == null) {
            LogUtils.error("COUIBottomSheetDialogMirror",
                    "failed to mirror mIsAutoShowKeyboardAfterR");
            return;
        }
        // Writes the flag on the given instance only; other dialogs are not touched.
        mIsAutoShowKeyboardAfterR.set(target, autoShowKeyboardAfterR);
    }

    @Nullable
    public static Handler getFirstShowKeyboardHandler(@NonNull final COUIBottomSheetDialog target) {
        if (mFirstShowKeyboardHandler == null) {
            LogUtils.error("COUIBottomSheetDialogMirror",
                    "failed to mirror mFirstShowKeyboardHandler");
            return null;
        }
        return mFirstShowKeyboardHandler.get(target);
    }

    @Nullable
    public static ViewTreeObserver.OnPreDrawListener getOnPreDrawListener(
            @NonNull final COUIBottomSheetDialog target) {
        if (mOnPreDrawListener == null) {
            LogUtils.error("COUIBottomSheetDialogMirror", "failed to mirror mOnPreDrawListener");
            return null;
        }
        return mOnPreDrawListener.get(target);
    }

    public static void setOnPreDrawListener(@NonNull final COUIBottomSheetDialog target,
            final ViewTreeObserver.OnPreDrawListener onPreDrawListener) {
        if (mOnPreDrawListener == null) {
            LogUtils.error("COUIBottomSheetDialogMirror", "failed to mirror mOnPreDrawListener");
            return;
        }
        // Only the field on the target is written; nothing is registered with or removed from a
        // ViewTreeObserver by this call.
        mOnPreDrawListener.set(target, onPreDrawListener);
    }

    public static void stopCurrentRunningViewTranslationAnim(@NonNull final COUIBottomSheetDialog target) {
        if (stopCurrentRunningViewTranslationAnimMethod == null) {
            LogUtils.error("COUIBottomSheetDialogMirror", "failed to mirror "
                    + "stopCurrentRunningViewTranslationAnim");
            return;
        }
        stopCurrentRunningViewTranslationAnimMethod.call(target);
    }

    @Nullable
    public static Animator.AnimatorListener getPanelShowAnimListener(
            @NonNull final COUIBottomSheetDialog target) {
        if (panelShowAnimListenerMethod == null) {
            LogUtils.error("COUIBottomSheetDialogMirror", "failed to mirror "
                    + "getPanelShowAnimListener");
            return null;
        }
        // null is passed as the fallback value for the call, so callers see null both when binding
        // failed and when the call yields nothing.
        return panelShowAnimListenerMethod.callWithDefault(target, null);
    }

    public static void removeOnPreDrawListener(@NonNull final COUIBottomSheetDialog target) {
        if (removeOnPreDrawListenerMethod == null) {
            LogUtils.error("COUIBottomSheetDialogMirror", "failed to mirror "
                    + "removeOnPreDrawListener");
            return;
        }
        removeOnPreDrawListenerMethod.call(target);
    }
}
