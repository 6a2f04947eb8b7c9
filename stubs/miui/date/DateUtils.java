package miui.date;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for MIUI's date formatting (the MIUI framework is not on this host). Its callers ask
 * for a time of day (flags 12: hour and minute): the instant's short time in the given zone.
 */
public class DateUtils {
    public static String formatDateTime(long millis, int flags, TimeZone timeZone) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }
}
