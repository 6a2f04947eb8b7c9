package com.android.email;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.email.util.InvalidatingCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to make date and time formatting more simple for the Email UI
 */
public class EmailDateUtils {
    /**
     * One day is 86,400,000 ms.
     */
    private static final long DAY_IN_MILLIS =
            TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    /**
     * A generalized string representation for a time or date; this will give a time if the time
     * is today, the full date if the time is in another year, and the short date otherwise.
     */
    public static CharSequence getRelativeTimeSpanString(Context c, long millis) {
        // Retrieve the current time
        long now = System.currentTimeMillis();
        // Absolute value, so a future timestamp is treated like a past one the same distance away.
        long span = Math.abs(now - millis);

        Time nowTime = new Time();
        Time thenTime = new Time();
        nowTime.set(now);
        thenTime.set(millis);

        // Must run before any get() below, because invalidateCache may have cleared the
        // formatters.
        sInvalidatingCache.initTimeFormat(c);
        SimpleDateFormat dateTimeFormatter;
        // Both checks together mean the same calendar day. For example, 23:00 yesterday and 08:00
        // today are 9 hours apart but fall on different weekdays, so the date is shown.
        if (span < DAY_IN_MILLIS && nowTime.weekDay == thenTime.weekDay) {
            if (DateFormat.is24HourFormat(c)) {
                dateTimeFormatter = sInvalidatingCache.mTimeFormat24.get();
            } else {
                dateTimeFormatter = sInvalidatingCache.mTimeFormat.get();
            }
        } else if (nowTime.year != thenTime.year) {
            // Other years use the system's locale date format, which includes the year, rather
            // than the resource pattern.
            return DateFormat.getDateFormat(c).format(new Date(millis));
        } else {
            dateTimeFormatter = sInvalidatingCache.mDateFormat.get();
        }
        return dateTimeFormatter.format(new Date(millis));
    }

    public static CharSequence getTimeString(Context c, long millis) {
        // Always shows the time of day, whatever the date.
        sInvalidatingCache.initTimeFormat(c);
        SimpleDateFormat dateTimeFormatter;
        if (DateFormat.is24HourFormat(c)) {
            dateTimeFormatter = sInvalidatingCache.mTimeFormat24.get();
        } else {
            dateTimeFormatter = sInvalidatingCache.mTimeFormat.get();
        }
        return dateTimeFormatter.format(new Date(millis));
    }

    /**
     * Formats a single point in time with {@link android.text.format.DateUtils#formatDateRange}.
     * @param context the Context
     * @param timestamp the time in UTC milliseconds
     * @param flags a bit mask of options See
     * {@link android.text.format.DateUtils#formatDateRange DateUtils.formatDateRange()}
     * @return a string containing the formatted date/time.
     */
    public static String formateDateRange(Context context, long timestamp, int flags) {
        // A new builder and Formatter are created on each call, so calls share no state.
        StringBuilder formatDate = new StringBuilder();
        Formatter formatter = new Formatter(formatDate);
        DateUtils.formatDateRange(context, formatter, timestamp, timestamp, flags);
        return formatDate.toString();
    }

    /**
     * Per-thread date and time formatters, rebuilt from resources after being evicted.
     */
    private static class DateTimeFormatCache extends InvalidatingCache {
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance, built on its
         * first get() from a resource pattern.
         */
        private ThreadLocal<SimpleDateFormat> mTimeFormat;
        private ThreadLocal<SimpleDateFormat> mTimeFormat24;
        private ThreadLocal<SimpleDateFormat> mDateFormat;

        public void initTimeFormat(Context context) {
            // If any field is null, all three are rebuilt. They capture the Resources current at
            // that moment, so patterns re-read after an eviction follow the current resources.
            if (mTimeFormat == null || mTimeFormat24 == null || mDateFormat == null) {
                final Resources r = context.getResources();
                mTimeFormat24 = new ThreadLocal<SimpleDateFormat>() {
                    @Override
                    protected SimpleDateFormat initialValue() {
                        return new SimpleDateFormat(r.getString(
                                R.string.relative_time_span_format_24));
                    }
                };
                mTimeFormat = new ThreadLocal<SimpleDateFormat>() {
                    @Override
                    protected SimpleDateFormat initialValue() {
                        return new SimpleDateFormat(r.getString(
                                R.string.relative_time_span_format));
                    }
                };
                mDateFormat = new ThreadLocal<SimpleDateFormat>() {
                    @Override
                    protected SimpleDateFormat initialValue() {
                        return new SimpleDateFormat(r.getString(
                                R.string.relative_date_span_format));
                    }
                };
            }
        }

        @Override
        public void evictAll(Context context) {
            // Dropping the ThreadLocals discards every thread's formatters; the next
            // initTimeFormat creates new ones.
            mTimeFormat = null;
            mTimeFormat24 = null;
            mDateFormat = null;
        }
    }

    private static final DateTimeFormatCache sInvalidatingCache;
    static {
        sInvalidatingCache = new DateTimeFormatCache();
    }

    public static void invalidateCache(Context context) {
        sInvalidatingCache.evictAll(context);
    }
}
