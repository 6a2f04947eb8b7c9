package com.amazon.pim.sync.calendar;

import android.content.ContentValues;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Amazon PIM platform's calendar event model: one instance of an event as the
 * platform's calendar provider holds it, its Events row values, its Attendees rows and its
 * ExtendedProperties rows (CalendarContract's columns).
 */
public class EventDetails {
    private final ContentValues mEventValues = new ContentValues();
    private final List<ContentValues> mAttendeeValuesList = new ArrayList<ContentValues>();
    private final List<ContentValues> mExtendedValuesList = new ArrayList<ContentValues>();

    public ContentValues getEventValues() {
        return mEventValues;
    }

    public List<ContentValues> getAttendeeValuesList() {
        return mAttendeeValuesList;
    }

    public List<ContentValues> getExtendedValuesList() {
        return mExtendedValuesList;
    }

    /** Marks the event row as having the attendees and extended properties that its lists hold. */
    public void updateEventLinkFields() {
        if (!mAttendeeValuesList.isEmpty()) {
            mEventValues.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        }
        if (!mExtendedValuesList.isEmpty()) {
            mEventValues.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES, 1);
        }
    }

    /** The event row's value of the column as text, null when it has none. */
    public String getStringInEventValues(String key) {
        return mEventValues.getAsString(key);
    }
}
