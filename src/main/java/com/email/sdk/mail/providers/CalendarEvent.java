package com.email.sdk.mail.providers;

import com.velberia.mail.providers.Alarm;
import com.velberia.mail.providers.Event;

import java.util.List;

/**
 * The SDK's calendar event: the provider Event, read and written through accessors. Times are epoch milliseconds.
 */
public class CalendarEvent extends Event {

    public long getStartTime() {
        return dtstart;
    }

    public void setStartTime(long startTime) {
        dtstart = startTime;
    }

    public long getEndTime() {
        return dtend;
    }

    public void setEndTime(long endTime) {
        dtend = endTime;
    }

    public int getAllDay() {
        return allDay;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    /** Copies this event onto target, as Event.cloneTo does. */
    public void copyTo(CalendarEvent target) {
        cloneTo(target);
    }
}
