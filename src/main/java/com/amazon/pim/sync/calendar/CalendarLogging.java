package com.amazon.pim.sync.calendar;

import android.content.ContentValues;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.amazon.pim.logging.Logging;

/**
 * Utility class to log calendar PIM data and sync events.
 */
public class CalendarLogging {

    private static final String TAG = "CalendarLogging";

    private static final String NO_VALUE = "[no value]";
    
    /*
     * Public methods
     */

    /**
     * Logs an event based on the values provided on it
     * 
     * @param isUpdate pass true if the event was persisted as an update, or
     *            false if it was added as a new event
     * @param event the event to log
     */
    public static void logPersistedEvent(boolean isUpdate, EventDetails event) {
        String verb = isUpdate ? "update" : "new";
        logEvent("Persisted event as " + verb, event);
    }

    /**
     * Logs an event based on the values provided on it
     *
     * @param returnValue the return value returned from the server, or null
     * @param event the event to log
     */
    public static void logUploadedEvent(String returnValue, CompleteEvent event) {

        // A null event logs nothing. A null return value is printed as "[no value]".
        if (event != null) {
            logEvent("Uploaded event with return value " + (returnValue == null ? NO_VALUE : returnValue), event.mainEventInstance);
        }
    }
    
    /*
     * Private methods
     */

    private static void logEvent(String title, EventDetails event) {

        // Nothing is built when logging is off, so callers can log freely at no cost. A null event
        // is ignored.
        if (Logging.isLogging() && event != null) {

            StringBuilder str = new StringBuilder();

            if (title != null) {
                str.append(title);
            }

            // If there is no value map, only the title and any attendee count are logged.
            ContentValues values = event.getEventValues();
            if (values != null) {
                appendValue(str, "local ID", values.getAsString(Calendars._ID));
                appendValue(str, "local calendar", values.getAsString(Events.CALENDAR_ID));
                appendValue(str, "start time", values.getAsString(Events.DTSTART));
                appendValue(str, "end time", values.getAsString(Events.DTEND));
                appendValue(str, "all day", values.getAsString(Events.ALL_DAY));
            }
            
            if (event.getAttendeeValuesList() != null) {
                appendValue(str, "attendee count", String.valueOf(event.getAttendeeValuesList().size()));
            }

            Logging.log(TAG, new String[] { str.toString() });
        }
    }

    /**
     * Appends ", name = value". For example, name "all day" with a null value gives ", all day =
     * [no value]".
     */
    private static void appendValue(StringBuilder str, String name, String value) {

        str.append(", ").append(name).append(" = ").append(value == null ? NO_VALUE : value);

    }

}
