// Stand-in for the Amazon calendar library's EventRecurrence (served by no registry): an event's repeat rule
// (RFC 5545 RRULE), parsed by ical4j's Recur, with the start date it repeats from.
package com.amazon.pim.calendar;

import android.text.format.Time;

import net.fortuna.ical4j.model.Recur;

import java.text.ParseException;

public class EventRecurrence {
    Recur mRecur;
    Time mStartDate;

    /** Reads the rule; one that does not parse leaves the recurrence empty. */
    public void parse(String recurrence) {
        try {
            mRecur = new Recur(recurrence.startsWith("RRULE:") ? recurrence.substring(6) : recurrence);
        } catch (ParseException | IllegalArgumentException e) {
            mRecur = null;
        }
    }

    public void setStartDate(Time date) {
        mStartDate = date;
    }
}
