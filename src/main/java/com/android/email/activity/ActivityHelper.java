package com.android.email.activity;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The other builds' helpers for their activities, with the members their callers use.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** The screen's window is drawn with hardware acceleration. */
    public static void debugSetWindowFlags(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /** Whether the activity is gone or going: none, finishing or destroyed. */
    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
