/*
 * Publishes key-event listen flags and an observer type for key events. On R the flags are fixed
 * values; otherwise the static block copies them by reflection from
 * android.os.ColorKeyEventManager. A private invocation handler routes onKeyEvent calls on a proxy
 * to an addon observer.
 */
package com.heytap.addon.os;

import android.util.Log;
import android.view.KeyEvent;

import com.heytap.addon.utils.VersionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OplusKeyEventManager {
    public static int VOLUME_UP_KEY_EVENT;
    public static int VOLUME_DOWN_KEY_EVENT;
    public static int CAMERA_KEY_EVENT;

    static {
        if (VersionUtils.isAtLeastR()) {
            // The three values are distinct single bits, so no two flags overlap.
            VOLUME_UP_KEY_EVENT = 0x2;
            VOLUME_DOWN_KEY_EVENT = 0x4;
            CAMERA_KEY_EVENT = 0x80;
        } else {
            try {
                Class<?> colorKeyEventManager = Class.forName("android.os.ColorKeyEventManager");
                VOLUME_UP_KEY_EVENT = (Integer) colorKeyEventManager.getField("LISTEN_VOLUME_UP_KEY_EVENT").get(null);
                VOLUME_DOWN_KEY_EVENT = (Integer) colorKeyEventManager.getField("LISTEN_VOLUME_DOWN_KEY_EVENT").get(null);
                CAMERA_KEY_EVENT = (Integer) colorKeyEventManager.getField("LISTEN_CAMERA_KEY_EVENT").get(null);
            } catch (Throwable e) {
                // Any failure, such as a missing class or field, is only logged, and any flag not
                // yet assigned keeps the int default 0.
                Log.e("OplusKeyEventManager", e.toString());
            }
        }
    }

    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent event);
    }

    private static class OnKeyEventObserverProxy implements InvocationHandler {
        private OnKeyEventObserver observer;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            // onKeyEvent is delivered with args[0] cast to KeyEvent. Every other method is invoked
            // reflectively on observer with the same arguments.
            if (method.getName().equals("onKeyEvent")) {
                observer.onKeyEvent((KeyEvent) args[0]);
                return null;
            }
            return method.invoke(observer, args);
        }
    }
}
