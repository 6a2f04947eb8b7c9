// Stand-in for the platform calendar library's Duration (com.android.calendarcommon2, served by no registry), for the
// WPS build's calendar updater: an iCalendar duration (RFC 5545: [+-]P, then weeks, or days and T hours, minutes,
// seconds) read by parse and told in milliseconds, with its sign.
package com.android.calendarcommon2;

public class Duration {

    private int mSign = 1;
    private long mSeconds;

    public void parse(String text) throws DateException {
        mSign = 1;
        mSeconds = 0;
        if (text == null || text.isEmpty()) {
            return;
        }
        int i = 0;
        if (text.charAt(0) == '-' || text.charAt(0) == '+') {
            mSign = text.charAt(0) == '-' ? -1 : 1;
            i++;
        }
        if (i >= text.length() || text.charAt(i) != 'P') {
            throw new DateException("Duration.parse(str='" + text + "') expected 'P' at index=" + i);
        }
        long number = 0;
        for (i++; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
                continue;
            }
            switch (c) {
                case 'W': mSeconds += number * 7 * 24 * 3600; break;
                case 'D': mSeconds += number * 24 * 3600; break;
                case 'H': mSeconds += number * 3600; break;
                case 'M': mSeconds += number * 60; break;
                case 'S': mSeconds += number; break;
                case 'T': break;
                default:
                    throw new DateException("Duration.parse(str='" + text + "') unexpected char '" + c + "' at index=" + i);
            }
            number = 0;
        }
    }

    public long getMillis() {
        return mSign * mSeconds * 1000L;
    }

    public static class DateException extends Exception {
        public DateException(String message) {
            super(message);
        }
    }
}
