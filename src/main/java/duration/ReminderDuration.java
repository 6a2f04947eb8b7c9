package duration;

import com.email.sdk.calendar.DateException;

/**
 * A reminder's iCalendar duration (RFC 5545 "dur-value"), such as "-PT15M", "P1D" or "P1W".
 */
public class ReminderDuration {
    private int sign = 1;
    private int weeks;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    /** Reads text into this duration; a malformed text throws DateException. */
    public void parse(String text) throws DateException {
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        if (text == null || text.isEmpty()) {
            throw new DateException("empty duration");
        }
        int i = 0;
        char c = text.charAt(0);
        if (c == '-' || c == '+') {
            sign = c == '-' ? -1 : 1;
            i++;
        }
        if (i >= text.length() || text.charAt(i) != 'P') {
            throw new DateException("duration.parse(str='" + text + "') expected 'P' at index=" + i);
        }
        i++;
        if (i == text.length()) {
            throw new DateException("duration.parse(str='" + text + "') has no value");
        }
        int n = 0;
        boolean digits = false;
        for (; i < text.length(); i++) {
            c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
                digits = true;
                continue;
            }
            if (c == 'T') {
                if (digits) {
                    throw new DateException("duration.parse(str='" + text + "') unexpected 'T' at index=" + i);
                }
                continue;
            }
            if (!digits) {
                throw new DateException("duration.parse(str='" + text + "') expected a number at index=" + i);
            }
            switch (c) {
                case 'W':
                    weeks = n;
                    break;
                case 'D':
                    days = n;
                    break;
                case 'H':
                    hours = n;
                    break;
                case 'M':
                    minutes = n;
                    break;
                case 'S':
                    seconds = n;
                    break;
                default:
                    throw new DateException("duration.parse(str='" + text + "') unexpected char '" + c
                            + "' at index=" + i);
            }
            n = 0;
            digits = false;
        }
        if (digits) {
            throw new DateException("duration.parse(str='" + text + "') ends in a number");
        }
    }

    /** The duration in milliseconds, negative for a "-" duration. */
    public long getMillis() {
        long factor = 1000L * sign;
        return factor * ((7L * 24 * 60 * 60 * weeks) + (24L * 60 * 60 * days) + (60L * 60 * hours)
                + (60L * minutes) + seconds);
    }
}
