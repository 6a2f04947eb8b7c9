/*
 * Non-instantiable holder whose nested class passes itself and NotificationManager to
 * RefClass.load when it is first initialized; LongLogTag lint is suppressed class-wide.
 */
package com.oplus.compat.app;

import android.annotation.SuppressLint;
import android.app.NotificationManager;

import com.oplus.utils.reflect.RefClass;

@SuppressLint("LongLogTag")
public class NotificationManagerNative {
    private NotificationManagerNative() {
    }

    private static class RefNotificationManagerInfo {
        static {
            RefClass.load(RefNotificationManagerInfo.class, NotificationManager.class);
        }
    }
}
