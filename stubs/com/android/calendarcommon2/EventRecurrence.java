// Stand-in for the platform calendar library's EventRecurrence (com.android.calendarcommon2, served by no registry),
// for the WPS build's Microsoft 365 event helpers: an iCalendar recurrence rule (RFC 5545 RRULE) read by parse into
// its frequency, end (UNTIL or COUNT), interval, week start and BYDAY, BYMONTHDAY and BYMONTH lists. A week day is one
// of SU..SA; a BYDAY entry's week of the month (as in "-1SU" or "2MO") is in bydayNum, 0 where it has none.
package com.android.calendarcommon2;

import java.util.Locale;

public class EventRecurrence {

    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x10000;
    public static final int MO = 0x20000;
    public static final int TU = 0x40000;
    public static final int WE = 0x80000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] FREQS = {"SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /** 0 until a rule with a FREQ is read. */
    public int freq;
    public String until;
    public int count;
    public int interval;
    public int wkst;
    public int[] byday;
    public int[] bydayNum;
    public int[] bymonthday;
    public int[] bymonth;

    /** Reads the rule's parts (an "RRULE:" prefix is allowed); parts it does not know are left out. */
    public void parse(String recur) {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = 0;
        byday = null;
        bydayNum = null;
        bymonthday = null;
        bymonth = null;
        if (recur == null) {
            return;
        }
        String rule = recur.trim();
        if (rule.toUpperCase(Locale.ROOT).startsWith("RRULE:")) {
            rule = rule.substring("RRULE:".length());
        }
        for (String part : rule.split(";")) {
            int equals = part.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String name = part.substring(0, equals).trim().toUpperCase(Locale.ROOT);
            String value = part.substring(equals + 1).trim();
            switch (name) {
                case "FREQ":
                    for (int i = 0; i < FREQS.length; i++) {
                        if (FREQS[i].equalsIgnoreCase(value)) {
                            freq = i + 1;
                        }
                    }
                    break;
                case "UNTIL":
                    until = value;
                    break;
                case "COUNT":
                    count = Integer.parseInt(value);
                    break;
                case "INTERVAL":
                    interval = Integer.parseInt(value);
                    break;
                case "WKST":
                    wkst = day(value);
                    break;
                case "BYDAY":
                    String[] days = value.split(",");
                    byday = new int[days.length];
                    bydayNum = new int[days.length];
                    for (int i = 0; i < days.length; i++) {
                        String day = days[i].trim();
                        String number = day.substring(0, Math.max(0, day.length() - 2));
                        byday[i] = day(day.substring(number.length()));
                        bydayNum[i] = number.isEmpty() || number.equals("+") ? 0 : Integer.parseInt(number);
                    }
                    break;
                case "BYMONTHDAY":
                    bymonthday = numbers(value);
                    break;
                case "BYMONTH":
                    bymonth = numbers(value);
                    break;
                default:
                    break;
            }
        }
    }

    private static int day(String token) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i].equalsIgnoreCase(token)) {
                return SU << i;
            }
        }
        return 0;
    }

    private static int[] numbers(String value) {
        String[] parts = value.split(",");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }
}
