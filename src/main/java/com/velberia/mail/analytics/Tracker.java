package com.velberia.mail.analytics;

import android.app.Activity;

/**
 * This is the interface in which analytics work inside of email.
 */
public interface Tracker {
    /**
     * Lifecycle hook that receives the activity that is stopping; activityStart below is its
     * counterpart.
     */
    void activityStop(Activity activity);

    void activityStart(Activity activity);

    /**
     * Sends a single event to the underlying Analytics engine.
     * 
     * @param category category of the event
     * @param action action that represents the specific event
     * @param label Event label
     * @param value value of the event
     */
    void sendEvent(String category, String action, String label, long value);
}
