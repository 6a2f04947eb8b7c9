/*
 * Tracks app sessions from activity callbacks. Each resume cancels any pending exit, sends start
 * events when the session is new, then sends a resume event named by the activity class. Each
 * pause marks the session as ongoing and schedules an exit 2000 ms later. If no activity resumes
 * within that window, onAppExit sends the exit event, marks the next resume as a new session and
 * checks the unread count.
 */
package com.velberia.email.statistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.velberia.email.statistics.event.AppStartEvent;
import com.velberia.mail.utils.Utils;

public class MailActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final long INTERVAL = 2000;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this object, and the exit runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True until the first pause and again after each exit fires; while it is false, resumes send
     * no start events.
     */
    private boolean isNewSession = true;
    private boolean isNewApplicationStart = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            onAppExit();
        }
    };

    // 所有页面暂停超过 INTERVAL 后视为退出应用
    public void sendExitMessage() {
        // postDelayed does not cancel an earlier post of the runnable, but removeExitMessage
        // removes every pending copy.
        mHandler.postDelayed(mExitRunnable, INTERVAL);
    }

    public void removeExitMessage() {
        mHandler.removeCallbacks(mExitRunnable);
    }

    private void onAppStart() {
        if (isNewSession) {

            if (isNewApplicationStart) {
                isNewApplicationStart = false;
            }
            KingsoftAgent.onEventHappened("WPSMAIL_APP00");
            KsoStatProxy.getInstance().onEventHappened(new AppStartEvent("START"));
        }
    }

    private void onAppExit() {
        isNewSession = true;
        KingsoftAgent.onEventHappened("WPSMAIL_APP01");
        Utils.checkUnreadMessageCount();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing the exit first means that moving between activities, a pause followed by a
        // resume within 2000 ms, never reaches onAppExit.
        removeExitMessage();
        onAppStart();
        KsoStatProxy.getInstance().onResume(activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing the flag on pause makes a resume inside the window count as the same session;
        // only onAppExit sets it back to true.
        isNewSession = false;
        sendExitMessage();
        KsoStatProxy.getInstance().onPause(activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
