package com.email.sdk.mail.providers;

import com.velberia.mail.providers.Alarm;

/**
 * The SDK's event alarm: the provider Alarm, written through setters. The trigger is an iCalendar duration such as
 * "-PT15M".
 */
public class EventAlarm extends Alarm {

    public void setType(int type) {
        actionType = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
