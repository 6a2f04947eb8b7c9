package com.amazon.pim.calendar;

/**
 * Constants holder for various configuration settings used in this package.
 *
 */
public class CalendarConfig {

    // The threshold to snap back to today's month or year
    public static final int INITIAL_SNAP_BACK_THRESHOLD = 128;

    // The time interval between two updates of current time
    public static final int UPDATE_CURRENT_TIME_DELAY = 300000; // 5 minutes
}
