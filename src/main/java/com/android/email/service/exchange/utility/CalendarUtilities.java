package com.android.email.service.exchange.utility;

/**
 * The Samsung Exchange engine's calendar helpers, as the meeting-response code calls them.
 */
public class CalendarUtilities {

    /**
     * A date-time of a message's meeting information ("2012-01-02T23:00:01.000Z", as the server
     * sends it) in the calendar's form ("20120102T230001Z"); null stays null.
     */
    public static String convertEmailDateTimeToCalendarDateTime(String date) {
        if (date == null || date.length() < 19) {
            return date;
        }
        return date.substring(0, 4) + date.substring(5, 7) + date.substring(8, 10) + 'T'
                + date.substring(11, 13) + date.substring(14, 16) + date.substring(17, 19) + 'Z';
    }
}
