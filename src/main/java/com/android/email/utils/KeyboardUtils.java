/*
 * Hides and shows the soft keyboard through the InputMethodManager, returning early with a log
 * when the view or the manager is null. hideSoftInput and showSoftInputWithFlags pass a
 * ResultReceiver; when the reported result is the opposite of the request, they fall back to
 * toggleSoftInput. The key helpers map D-pad left and right to backward or forward by layout
 * direction.
 */
package com.android.email.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.VisibleForTesting;

public class KeyboardUtils {

    /**
     * 强制隐藏软键盘，可在view内部调用
     */
    public static void hideSoftInput(View view) {
        if (null == view) {
            LogUtils.debug("KeyboardUtils", "hideSoftInput--view is null, return");
            return;
        }
        final InputMethodManager imm = SystemServicesKt.getInputMethodManager();
        if (imm == null) {
            LogUtils.debug("KeyboardUtils", "hideSoftInput--imm is null, return");
            return;
        }
        LogUtils.debug("KeyboardUtils", "hideSoftInput");
        // The ResultReceiver is built with a Handler on the calling thread's Looper, so the result
        // arrives on that thread. If the keyboard is still shown or was shown, the toggle is used
        // to hide it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                LogUtils.debug("KeyboardUtils", "hideSoftInput resultCode: %d", resultCode);
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_SHOWN) {
                    KeyboardUtils.toggleSoftInput();
                }
            }
        });
    }

    /**
     * 强制隐藏软键盘，可在view内部调用
     */
    public static void closeSoftInput(View view) {
        if (null == view) {
            LogUtils.debug("KeyboardUtils", "closeSoftInput--view is null, return");
            return;
        }
        final InputMethodManager imm = SystemServicesKt.getInputMethodManager();
        if (imm == null) {
            LogUtils.debug("KeyboardUtils", "closeSoftInput--imm is null, return");
            return;
        }
        LogUtils.debug("KeyboardUtils", "closeSoftInput");
        // Unlike hideSoftInput, this gives no result callback and no toggle fallback.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 强制显示软键盘，可在view内部调用
     */
    public static void showSoftInput(View view) {
        // Always uses the SHOW_FORCED flag.
        showSoftInputWithFlags(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInputWithFlags(View view, int flags) {
        if (null == view) {
            LogUtils.debug("KeyboardUtils", "showSoftInput--view is null, return");
            return;
        }
        final InputMethodManager imm = SystemServicesKt.getInputMethodManager();
        if (imm == null) {
            LogUtils.debug("KeyboardUtils", "showSoftInput--imm is null, return");
            return;
        }
        imm.showSoftInput(view, flags, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // A hidden or still-hidden result makes the toggle show the keyboard.
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN || resultCode == InputMethodManager.RESULT_HIDDEN) {
                    KeyboardUtils.toggleSoftInput();
                }
            }
        });
    }

    /**
     * In RTL, right is backward; in LTR, left is backward. isForwardKey is the mirror image, so a
     * key is at most one of the two, and other keys are neither.
     */
    public static boolean isBackwardKey(int keyCode, boolean isRtl) {
        return (isRtl && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                (!isRtl && keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public static boolean isForwardKey(int keyCode, boolean isRtl) {
        return (!isRtl && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                (isRtl && keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
    }

    /**
     * A null window is ignored.
     */
    public static void setKeyboardAlwaysVisible(Window window) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @VisibleForTesting
    static void toggleSoftInput() {
        final InputMethodManager imm = SystemServicesKt.getInputMethodManager();
        if (imm == null) {
            LogUtils.debug("KeyboardUtils", "toggleSoftInput--imm is null, return");
            return;
        }
        LogUtils.debug("KeyboardUtils", "toggleSoftInput");
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
