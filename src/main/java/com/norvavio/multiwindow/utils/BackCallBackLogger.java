/*
 * Gives reflective access to the back-press callbacks registered on an OnBackPressedDispatcher;
 * the public logging entry point takes an activity and, as its body stands, does nothing.
 */
package com.norvavio.multiwindow.utils;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayDeque;

public class BackCallBackLogger {

    private static ArrayDeque<OnBackPressedCallback> getBackCallBacks(OnBackPressedDispatcher dispatcher)
            throws NoSuchFieldException, IllegalAccessException {
        // Looks up the field on the dispatcher's runtime class only, so a subclass instance or a
        // library build without this private field raises NoSuchFieldException.
        Field declaredField = dispatcher.getClass().getDeclaredField("mOnBackPressedCallbacks");
        declaredField.setAccessible(true);
        ArrayDeque<OnBackPressedCallback> callbacks = (ArrayDeque<OnBackPressedCallback>) declaredField.get(dispatcher);
        return callbacks;
    }

    public static void logBackCallBack(ComponentActivity activity) {
    }
}
