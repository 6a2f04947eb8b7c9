package com.android.email.util;

import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.email.R;
import com.ibm.icu.util.Calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * This is utility class for handling DataTime for OOF.
 */
public class OutOfOfficeDateTimeUtils {
    private static final String TAG = OutOfOfficeDateTimeUtils.class.getSimpleName();
    /**
     * Locale is read once when the class loads, so a later locale change does not reach these
     * shared formatters. Both use the device time zone, not UTC.
     */
    private static DateFormat sDateFormatter = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
    private static DateFormat sTimeFormatter = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());

    /**
     * Every template-based formatter is pinned to this zone, so strings built or parsed with the
     * out-of-office template are UTC.
     */
    public static final String TIMEZONE = "UTC";

    /**
     * Returns the date and time in specified format.
     *
     * @param context
     *            the context of callee
     * @param selectedDate
     *            the date value in formatted string
     * @param selectedTime
     *            the time value in formatted string
     * @return date and time in specified format
     */
    public static String getDateTimeInRequiredFormat(final Context context,
                                                     final String selectedDate, final String selectedTime) {
        // Date and time are parsed in the device zone and then formatted in UTC, so the result is
        // the UTC form of the local moment the user picked.
        return getRequiredFormat(context.getString(R.string.oof_date_time_format)).format(
                getCalendarFor(context, selectedDate, selectedTime).getTime());
    }

    /**
     * Returns the {@link Calendar} instance for given date and time.
     *
     * @param context
     *            the context of callee
     * @param selectedDate
     *            the date value in formatted string
     * @param selectedTime
     *            the time value in formatted string
     * @return the {@link Calendar} instance for given date and time.
     */
    public static Calendar getCalendarFor(final Context context, final String selectedDate,
                                          final String selectedTime) {
        // Starts at the current moment. If the date fails to parse, that moment is returned. If
        // only the time fails, the parsed date is returned at the start of its day.
        Calendar dCal = Calendar.getInstance();
        try {
            dCal.setTime(sDateFormatter.parse(selectedDate));
            Calendar tCal = Calendar.getInstance();
            tCal.setTime(sTimeFormatter.parse(selectedTime));
            // Only the time-of-day fields are copied; the date part of the time-only parse is
            // discarded.
            dCal.set(Calendar.HOUR_OF_DAY, tCal.get(Calendar.HOUR_OF_DAY));
            dCal.set(Calendar.MINUTE, tCal.get(Calendar.MINUTE));
            dCal.set(Calendar.SECOND, tCal.get(Calendar.SECOND));
            dCal.set(Calendar.MILLISECOND, tCal.get(Calendar.MILLISECOND));
        } catch (final ParseException e) {
            Logging.log(TAG, e, e.getMessage());
        }
        return dCal;
    }

    /**
     * Parses the given string for given date time template.
     *
     * @param dateTimeTemplate
     *            the date time template value
     * @param givenDateTime
     *            the date and time
     * @return {@link Date} instance for given date time
     * @throws ParseException
     */
    public static Date parse(final String dateTimeTemplate, final String givenDateTime)
            throws ParseException {
        return getRequiredFormat(dateTimeTemplate).parse(givenDateTime);

    }

    /**
     * Provides DateFormat for given routine.
     *
     * @param dateTimeTemplate
     *            the date time template
     * @return DateFormat instance
     */
    private static SimpleDateFormat getRequiredFormat(final String dateTimeTemplate) {
        // A new formatter is built on each call because the template varies by caller, so it
        // cannot live in one static.
        final SimpleDateFormat sDateTimeFormat = new SimpleDateFormat(dateTimeTemplate,
                Locale.US);
        sDateTimeFormat.setTimeZone(SimpleTimeZone.getTimeZone(TIMEZONE));
        return sDateTimeFormat;
    }

    /**
     * Extracts the date from given date time.
     *
     * @param dateTime
     *            the date time from which the date should be extracted
     * @return date portion from given date time
     */
    public static String extractDateFromGivenDateTime(final Date dateTime) {
        // Uses the device zone and the class-load locale, so the string can be parsed back by
        // getCalendarFor.
        return sDateFormatter.format(dateTime);
    }

    /**
     * Extracts the time from given date time.
     *
     * @param dateTime
     *            the date time from which the time should be extracted
     * @return time portion from given date time
     */
    public static String extractTimeFromGivenDateTime(final Date dateTime) {
        return sTimeFormatter.format(dateTime);
    }

    /**
     * Provides the date in default format.
     *
     * @param context
     *           the context of callee
     * @param givenDateTime
     *          the given date
     * @return date in default format
     */
    public static String getDateInDefaultFormat(final Context context, final String givenDateTime)
        throws ParseException {
        // The input is read as UTC and printed in the device zone. Near midnight the shown day can
        // differ: 23:30 UTC appears as the next day at UTC+2.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
            .format(parse(context.getString(R.string.oof_date_time_format), givenDateTime));
    }

    /**
     * Checks if current date lies in given date range or not.
     * @param context
     *            the context of callee
     * @param startDateTime
     *            the range start date time
     * @param endDateTime
     *            the range end date time
     * @return returns true if current date lies in given range otherwise false
     */
    public static boolean isCurrentDateInGivenDateRange(final Context context,
                                                        final String startDateTime, final String endDateTime) {
        boolean isValidDateRange = true;
        final String dateTimeTemplate = context.getString(R.string.oof_date_time_format);

        try {
            final Date mCurrentStartDate;
            final Date startDate = parse(dateTimeTemplate, startDateTime);
            final Date endDate = parse(dateTimeTemplate, endDateTime);
            mCurrentStartDate = Calendar.getInstance().getTime();
            // Both bounds are exclusive, so now equal to start or end counts as outside. An
            // unparsable bound also gives false.
            if (mCurrentStartDate.after(startDate) && mCurrentStartDate.before(endDate)) {
                return true;
            }
        } catch (final ParseException e) {
            Logging.log(TAG, e, e.getMessage());
        }

        return false;
    }
}
