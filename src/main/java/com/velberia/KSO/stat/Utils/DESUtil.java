package com.velberia.KSO.stat.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The statistics module's days: a day is kept as its local midnight's timestamp or as its date "yyyy-MM-dd". */
public class DESUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** The midnight (local time) that begins the day of the timestamp. */
    public static long convertTimestampToDateTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Today's date, "yyyy-MM-dd". */
    public static String getTodayDateString() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(System.currentTimeMillis());
    }

    /** Today's midnight timestamp, as a string. */
    public static String getTodayTimestampString() {
        return String.valueOf(convertTimestampToDateTimestamp(System.currentTimeMillis()));
    }

    /** The midnight timestamp of a "yyyy-MM-dd" date, as a string; the date itself when it isn't one. */
    public static String convertDateStringToDateTimestampString(String date) {
        try {
            return String.valueOf(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
