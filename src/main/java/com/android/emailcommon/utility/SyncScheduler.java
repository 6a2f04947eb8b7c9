package com.android.emailcommon.utility;

import android.util.Pair;

import java.util.Calendar;

/**
 * The Samsung builds' peak sync schedule: whether now lies in the peak hours, and when the next
 * peak hours begin or end (the push alarms are set to that time).
 */
public class SyncScheduler {

    /**
     * Whether it is peak time now (the peak schedule on, a peak day, inside its hours), and the
     * time in milliseconds at which that changes next; 0 when it never does (no schedule, or no
     * peak day).
     */
    public static Pair<Boolean, Long> getIsPeakAndNextAlarm(SyncScheduleData data) {
        Calendar now = Calendar.getInstance();
        boolean isPeak = isPeak(data, now);
        if (data == null || !data.getIsPeakScheduleOn() || data.getPeakDay() == 0) {
            return new Pair<>(isPeak, 0L);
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
                        return new Pair<>(isPeak, time);
                    }
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new Pair<>(isPeak, 0L);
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
