/*
 * Counts started activities to spot the app entering and leaving the foreground and reports those
 * moments to StatIdManager: a resume with one started activity starts or resumes a session, and
 * stopping the last activity records the exit time.
 */
package com.coloros.statistics.dcs.record;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final AppLifecycleCallbacks INSTANCE = new AppLifecycleCallbacks();
    }

    /**
     * Number of activities started but not yet stopped.
     */
    private int activityCount = 0;

    private AppLifecycleCallbacks() {
    }

    public static AppLifecycleCallbacks getInstance() {
        return Holder.INSTANCE;
    }

    private boolean isForeground() {
        return this.activityCount == 1;
    }

    private boolean isBackground() {
        return this.activityCount == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.activityCount += 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only fires for the first visible activity: opening A gives count 1 on resume, but moving
        // from A to B starts B (count 2) before A stops, so B's resume opens no new session.
        if (isForeground()) {
            StatIdManager.getInstance().initSession(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.activityCount -= 1;
        // Reaches 0 only when the last activity stops, so switching between activities never
        // records an exit.
        if (isBackground()) {
            StatIdManager.getInstance().recordExitTime(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
