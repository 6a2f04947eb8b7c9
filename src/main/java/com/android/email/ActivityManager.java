/*
 * Process-wide holder for one Activity, kept through a WeakReference so the holder doesn't keep it
 * alive. getActivity returns null when nothing is set or the activity was collected. The singleton
 * is created lazily by the nested holder class on first getInstance.
 */
package com.android.email;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityManager {
    private WeakReference<Activity> activity = null;

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.INSTANCE;
    }

    public Activity getActivity() {
        return (activity != null ? activity.get() : null);
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    private ActivityManager() {}

    private static class ActivityManagerHolder {
        private static final ActivityManager INSTANCE = new ActivityManager();
    }
}
