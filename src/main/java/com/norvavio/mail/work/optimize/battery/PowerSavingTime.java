/*
 * Decodes a window packed into one int, one byte each for start hour, start minute, end hour and
 * end minute from the high byte down, and answers clock questions about it in the device's default
 * time zone. The window may wrap past midnight; its start minute is inclusive and its end minute
 * exclusive.
 */
package com.norvavio.mail.work.optimize.battery;

import java.util.Calendar;

public class PowerSavingTime {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int time;

    /**
     * Example: 22:30 to 06:15 packs as (22 << 24) | (30 << 16) | (6 << 8) | 15, and the shifts and
     * masks below undo that.
     */
    public PowerSavingTime(int time) {
        this.time = time;
        startHour = time >> 24;
        startMinute = (time >> 16) & 0xFF;
        endHour = (time >> 8) & 0xFF;
        endMinute = time & 0xFF;
    }

    public int startHour() {
        return startHour;
    }

    public int startMinute() {
        return startMinute;
    }

    public int endHour() {
        return endHour;
    }

    public int endMinute() {
        return endMinute;
    }

    public int getTime() {
        return time;
    }

    /**
     * 当前是否处于节电时刻
     */
    public boolean inPowerSaving() {
        // Same hour with the start minute after the end minute, such as 08:30 to 08:10, wraps
        // almost a whole day and returns true without reading the clock.
        if (startHour == endHour && startMinute > endMinute) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Wrapping window: outside only when before the start and at or after the end, so for
        // 22:00–06:00 the time 12:00 gives false and 23:00 gives true.
        if (startHour > endHour) {
            return !((hour < startHour || (hour == startHour && minute < startMinute)) && (hour > endHour || (hour == endHour && minute >= endMinute)));
        }
        // Same-day window: inside when not before the start and before the end, so equal start and
        // end never count as inside.
        return !((hour < startHour || (hour == startHour && minute < startMinute)) || (hour > endHour || (hour == endHour && minute >= endMinute)));
    }

    /**
     * 获取下一个开始节电时刻
     */
    public long getNextStartTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        // Once today's start lies behind now, one day is added; Calendar carries that across month
        // and year ends. The end time below follows the same rule.
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    public long getNextEndTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        calendar.set(Calendar.MINUTE, endMinute);
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
