package com.android.emailcommon.utility;

import android.util.Pair;

import java.util.Calendar;

/**
 * The Samsung builds' peak sync schedule: whether now lies in the peak hours, and how long until
 * the next peak hours begin or end (the push alarms are set that far ahead).
 */
public class SyncScheduler {

    /** When no peak boundary lies ahead, the schedule is looked at again after a day. */
    private static final long NO_CHANGE_DELAY = 24L * 60 * 60 * 1000;

    /**
     * Whether it is peak time now (the peak schedule on, a peak day, inside its hours), and the
     * milliseconds from now until that changes next (the push alarms are set that far ahead); a
     * day when it never does (no schedule, or no peak day).
     */
    public static Pair<Boolean, Long> getIsPeakAndNextAlarm(SyncScheduleData data) {
        Calendar now = Calendar.getInstance();
        boolean isPeak = isPeak(data, now);
        if (data == null || !data.getIsPeakScheduleOn() || data.getPeakDay() == 0) {
            return new Pair<>(isPeak, NO_CHANGE_DELAY);
        }
        Calendar day = (Calendar) now.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            if (isPeakDay(data, day)) {
                for (int minute : new int[] {data.getStartMinute(), data.getEndMinute()}) {
                    long time = day.getTimeInMillis() + minute * 60000L;
                    if (time > now.getTimeInMillis()) {
                        return new Pair<>(isPeak, time - now.getTimeInMillis());
                    }
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new Pair<>(isPeak, NO_CHANGE_DELAY);
    }

    private static boolean isPeakDay(SyncScheduleData data, Calendar time) {
        return (data.getPeakDay() & (1 << (time.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))) != 0;
    }

    private static boolean isPeak(SyncScheduleData data, Calendar time) {
        if (data == null || !data.getIsPeakScheduleOn() || !isPeakDay(data, time)) {
            return false;
        }
        int minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        return minute >= data.getStartMinute() && minute < data.getEndMinute();
    }
}
