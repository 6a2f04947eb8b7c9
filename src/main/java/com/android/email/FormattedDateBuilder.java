package com.android.email;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Formatter;

/**
 * Class for converting sent/received dates into the format needed for display
 * in the UI.
 */
public class FormattedDateBuilder {
    /**
     * builder and formatter are reused across calls, so one instance must not format on two
     * threads at once.
     */
    private final Context context;
    private final StringBuilder builder;
    private final Formatter formatter;

    public FormattedDateBuilder(Context context) {
        this.context = context;
        this.builder = new StringBuilder();
        this.formatter = new Formatter(builder);
    }

    private CharSequence formatDate(long date, int flags) {
        // Formatter appends to builder, so builder is cleared first; toString copies the text
        // before the next call clears it again.
        builder.setLength(0);
        DateUtils.formatDateRange(context, formatter, date, date, flags);
        return builder.toString();
    }

    /**
     * Dates closer to now than the clamped resolution, past or future, get a relative span at
     * minResolution, such as "3 days ago". Dates further away get the date form instead.
     */
    private static CharSequence formatRelativeTime(
            Context context, long date, long minResolution,
            long transitionResolution, int flags) {
        long now = System.currentTimeMillis();
        long diff = Math.abs(now - date);
        // The transition resolution is clamped to between a day and a week.
        long resolution = transitionResolution;
        // Example: formatSmart passes two weeks, which this clamps to one week.
        if (transitionResolution > DateUtils.WEEK_IN_MILLIS) {
            resolution = DateUtils.WEEK_IN_MILLIS;
        } else if (transitionResolution < DateUtils.DAY_IN_MILLIS) {
            resolution = DateUtils.DAY_IN_MILLIS;
        }

        if (diff < resolution) {
            return DateUtils.getRelativeTimeSpanString(date, now, minResolution, flags);
        } else {
            return DateUtils.getRelativeTimeSpanString(context, date, false /* full */);
        }
    }

    /**
     * Compares calendar years in the default time zone.
     */
    private boolean isSameYear(long date) {
        Calendar now = Calendar.getInstance();
        Calendar given = Calendar.getInstance();
        given.setTimeInMillis(date);
        return (now.get(Calendar.YEAR) == given.get(Calendar.YEAR));
    }

    /**
     * Format a sent/received timestamp for the message view.
     */
    public String formatReceived(long timestamp) {
        int optionFlags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
        // Each formatDate call clears the shared builder, but its result is already a separate
        // String, so both arguments stay intact.
        return context.getString(R.string.date_message_received_print,
                formatDate(timestamp, optionFlags), formatDate(timestamp, DateUtils.FORMAT_SHOW_TIME));
    }

    /** A date in full: its weekday, date, year and time (a certificate's validity dates show so). */
    public CharSequence formatLongDateTime(long date) {
        return formatDate(date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    public CharSequence formatFullDate(long date) {
        builder.setLength(0);
        DateUtils.formatDateRange(context, formatter, date, date,
                DateUtils.FORMAT_ABBREV_ALL |
                DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_TIME);
        return builder.toString();
    }

    /**
     * Returns the time for today's dates, a relative span for other dates of this year
     * and a numeric date otherwise.
     *
     * @param date the date to format
     * @return The (possibly relative) display string.
     */
    public CharSequence formatSmart(final long date) {
        if (DateUtils.isToday(date)) {
            return formatDate(date, DateUtils.FORMAT_SHOW_TIME);
        }

        // Dates this year other than today: up to a week away gives a relative span, and anything
        // beyond that gives a date.
        if (isSameYear(date)) {
            return formatRelativeTime(context, date, DateUtils.DAY_IN_MILLIS,
                    2 * DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
        } else {
            return formatDate(date, DateUtils.FORMAT_NUMERIC_DATE |
                    DateUtils.FORMAT_SHOW_DATE);
        }
    }

    /**
     * Format a timestamp for display in compact forms such as list view
     */
    public CharSequence formatShortSmart(long date) {
        if (DateUtils.isToday(date)) {
            return formatDate(date, DateUtils.FORMAT_SHOW_TIME);
        }

        if (isSameYear(date)) {
            return formatDate(date, DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_SHOW_DATE);
        } else {
            return formatDate(date, DateUtils.FORMAT_NUMERIC_DATE |
                    DateUtils.FORMAT_SHOW_DATE);
        }
    }
}
