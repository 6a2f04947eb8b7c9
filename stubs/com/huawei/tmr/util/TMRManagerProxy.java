// Stand-in for Huawei's TMR library (the device's time recognizer of free text; served by no registry): finds the
// dates and times written in a text as digits (2026-12-17, 17/12/2026, 17.12.26, with or without a time such as 9:30)
// and turns the first into a point in time. Called members only.
package com.huawei.tmr.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TMRManagerProxy {
    /** Year first, day first (with a 2- or 4-digit year), then an optional time; or a time alone. */
    private static final Pattern DATE_TIME = Pattern.compile(
            "\\b(?:(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})|(\\d{1,2})[-/.](\\d{1,2})[-/.](\\d{4}|\\d{2}))"
                    + "(?:\\s+(\\d{1,2}):(\\d{2}))?\\b|\\b(\\d{1,2}):(\\d{2})\\b");

    private TMRManagerProxy() {
    }

    /**
     * The dates found in the text: their count, then three numbers for each (its kind, 1 a date, 2 a time alone; its
     * first index; its last index).
     */
    public static int[] getTime(String text) {
        List<int[]> found = new ArrayList<>();
        Matcher m = DATE_TIME.matcher(text);
        while (m.find()) {
            if (toDate(m, System.currentTimeMillis()) != null) {
                found.add(new int[] {m.group(9) != null ? 2 : 1, m.start(), m.end() - 1});
            }
        }
        int[] result = new int[1 + 3 * found.size()];
        result[0] = found.size();
        for (int i = 0; i < found.size(); i++) {
            System.arraycopy(found.get(i), 0, result, 1 + 3 * i, 3);
        }
        return result;
    }

    /** The points in time the text's dates name; a time alone is on the day of the base time. */
    public static Date[] convertDate(String text, long baseTime) {
        List<Date> dates = new ArrayList<>();
        Matcher m = DATE_TIME.matcher(text);
        while (m.find()) {
            Date date = toDate(m, baseTime);
            if (date != null) {
                dates.add(date);
            }
        }
        return dates.toArray(new Date[0]);
    }

    private static Date toDate(Matcher m, long baseTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(baseTime);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int hour = 0;
        int minute = 0;
        if (m.group(9) != null) {
            hour = Integer.parseInt(m.group(9));
            minute = Integer.parseInt(m.group(10));
        } else {
            int year;
            int month;
            int day;
            if (m.group(1) != null) {
                year = Integer.parseInt(m.group(1));
                month = Integer.parseInt(m.group(2));
                day = Integer.parseInt(m.group(3));
            } else {
                day = Integer.parseInt(m.group(4));
                month = Integer.parseInt(m.group(5));
                year = Integer.parseInt(m.group(6));
                if (m.group(6).length() == 2) {
                    year += 2000;
                }
            }
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                return null;
            }
            c.set(year, month - 1, day);
            if (m.group(7) != null) {
                hour = Integer.parseInt(m.group(7));
                minute = Integer.parseInt(m.group(8));
            }
        }
        if (hour > 23 || minute > 59) {
            return null;
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }
}
