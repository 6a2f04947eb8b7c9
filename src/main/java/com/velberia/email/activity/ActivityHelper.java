package com.velberia.email.activity;

import android.app.Activity;

public final class ActivityHelper {
    /**
     * True when there is no activity or it is finishing or destroyed.
     */
    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
