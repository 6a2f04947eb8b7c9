package com.velberia.email.activity;

import android.app.Activity;

public final class ActivityHelper {
    /**
     * True when there is no activity or it is finishing or destroyed.
     */
    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The window's hardware acceleration, unless the debug setting inhibits graphics acceleration.
     */
    public static void debugSetWindowFlags(Activity activity) {
        int flag = android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        if (com.android.email.Email.isGraphicsAccelerationInhibited()) {
            activity.getWindow().clearFlags(flag);
        } else {
            activity.getWindow().setFlags(flag, flag);
        }
    }
}
