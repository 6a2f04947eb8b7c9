/*
 * Carries a RESUME or PAUSE id together with an activity class name; KingsoftStat turns it into
 * the delegate's onResume or onPause call instead of a custom event, so properties() is null.
 */
package com.velberia.email.statistics.event;

import java.util.Map;

public class LifecycleEvent implements IEvent {

    public static final String RESUME = "RESUME";
    public static final String PAUSE = "PAUSE";

    private String id;
    private String activityClassName;

    public LifecycleEvent(String id) {
        this.id = id;
    }

    public LifecycleEvent(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
    }

    @Override
    public String id() {
        return id;
    }

    public String className() {
        return activityClassName;
    }

    @Override
    public Map<String, Object> properties() {
        return null;
    }

    @Override
    public int type() {
        return TYPE_KINGSOFT;
    }
}
