package com.android.emailcommon.service;

/**
 * The sync windows of an account or mailbox (its sync lookback): 1 day, 3 days, 1 week, 2 weeks,
 * 1 month or everything, and the number of days each reaches back.
 */
public class SyncWindow {
    public static final int SYNC_WINDOW_1_DAY = 1;
    public static final int SYNC_WINDOW_3_DAYS = 2;
    public static final int SYNC_WINDOW_1_WEEK = 3;
    public static final int SYNC_WINDOW_2_WEEKS = 4;
    public static final int SYNC_WINDOW_1_MONTH = 5;
    public static final int SYNC_WINDOW_ALL = 6;

    /** The days a window reaches back; everything is a hundred years, an unknown window 14 days. */
    public static int toDays(int window) {
        switch (window) {
            case SYNC_WINDOW_1_DAY:
                return 1;
            case SYNC_WINDOW_3_DAYS:
                return 3;
            case SYNC_WINDOW_1_WEEK:
                return 7;
            case SYNC_WINDOW_2_WEEKS:
                return 14;
            case SYNC_WINDOW_1_MONTH:
                return 30;
            case SYNC_WINDOW_ALL:
                return 36500;
            default:
                return 14;
        }
    }

    /** The list footer's "load" title for the (next) window, or null for the plain "load more" title. */
    public static Integer getLoadMoreMessagesPrimaryRes(int window) {
        switch (window) {
            case SYNC_WINDOW_1_DAY:
                return com.android.email.R.string.sync_window_load_1_day;
            case SYNC_WINDOW_3_DAYS:
                return com.android.email.R.string.sync_window_load_3_days;
            case SYNC_WINDOW_1_WEEK:
                return com.android.email.R.string.sync_window_load_1_week;
            case SYNC_WINDOW_2_WEEKS:
                return com.android.email.R.string.sync_window_load_2_weeks;
            case SYNC_WINDOW_1_MONTH:
                return com.android.email.R.string.sync_window_load_1_month;
            case SYNC_WINDOW_ALL:
                return com.android.email.R.string.sync_window_load_all;
            default:
                return null;
        }
    }

    /** The footer's second line for the account's window: older mail stays on the server, unless all is synced. */
    public static Integer getLoadMoreMessagesSecondaryRes(int window) {
        return window == SYNC_WINDOW_ALL ? null : com.android.email.R.string.sync_window_showing_more;
    }
}
