package com.android.exchange.utility;

import com.android.emailcommon.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps of meeting responses, in the iCalendar UTC form (yyyyMMdd'T'HHmmss'Z').
 */
public class CalendarUtilities {
    public static String formatTimestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A meeting info's time stamp (e.g. 2010-04-13T15:00:00.000Z) in that form; text that doesn't parse stays. */
    public static String parseTimestamp(String timestamp) {
        try {
            return formatTimestamp(Utility.parseEmailDateTimeToMillis(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }
}
