/*
 * Sorts a timestamp into one of seven relative groups, from today to earlier, and maps each group
 * to a string resource. getDateMark tests the groups in a fixed order against boundary dates from
 * DateUtil, which are computed from the current clock on every call. It returns the first group
 * that matches, so the order of the tests settles cases that fit more than one group.
 */
package com.android.email.oplusui.utils;

import android.text.format.DateUtils;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;

import java.util.Date;

public class DateMarkUtil {

    /**
     * Group codes returned by getDateMark; only getDateCategoryLabelRes turns them into labels.
     */
    private static final int TODAY = 0;

    private static final int YESTERDAY = 1;

    private static final int THIS_WEEK = 2;

    private static final int LAST_WEEK = 3;

    private static final int THIS_MONTH = 4;

    private static final int LAST_MONTH = 5;

    private static final int EARLIER = 6;

    public static int getDateMark(final long time) {
        final Date date = new Date(time);
        if (DateUtils.isToday(time)) {
            return TODAY;
        }
        // A time strictly inside the previous calendar month is classed here, before the yesterday
        // and week tests run.
        if (isLastMonth(date)) {
            return LAST_MONTH;
        }
        // The remaining tests check only a lower bound, so each relies on the earlier ones having
        // taken the more recent times. For example, a time after this Monday's midnight but before
        // yesterday's start falls through to THIS_WEEK.
        if (isYesterday(date)) {
            return YESTERDAY;
        }
        if (isThisWeek(date)) {
            return THIS_WEEK;
        }
        if (isLastWeek(date)) {
            return LAST_WEEK;
        }
        if (isThisMonth(date)) {
            return THIS_MONTH;
        }
        // Catches anything after the previous month's first midnight not matched yet. One such
        // time is that month's last millisecond, which isLastMonth's strict before excludes.
        if (date.after(DateUtil.getPreviousMonthStart())) {
            return LAST_MONTH;
        }
        return EARLIER;
    }

    private static boolean isLastMonth(final Date date) {
        return date.before(DateUtil.getPreviousMonthEnd())
                && date.after(DateUtil.getPreviousMonthStart());
    }

    private static boolean isYesterday(final Date date) {
        return date.after(DateUtil.getYesterdayStart());
    }

    private static boolean isThisWeek(final Date date) {
        return date.after(DateUtil.getThisWeekStart());
    }

    private static boolean isLastWeek(final Date date) {
        return date.after(DateUtil.getLastWeekStart());
    }

    private static boolean isThisMonth(final Date date) {
        return date.after(DateUtil.getThisMonthStart());
    }

    public static int getDateCategoryLabelRes(final long time) {
        switch (getDateMark(time)) {
            case TODAY:
                return R.string.date_message_received_today;
            case YESTERDAY:
                return R.string.category_yesterday;
            case THIS_WEEK:
                return R.string.category_this_week;
            case LAST_WEEK:
                return R.string.category_last_week;
            case THIS_MONTH:
                return R.string.category_this_month;
            case LAST_MONTH:
                return R.string.category_last_month;
            case EARLIER:
                return R.string.category_earlier;
            // Any other code falls back to the earlier label.
            default:
                return R.string.category_earlier;
        }
    }

    /** The label of the date group that the time falls in, such as today or last week. */
    public static String formatDateMark(final long time) {
        return ResourcesUtils.getString(getDateCategoryLabelRes(time));
    }
}
