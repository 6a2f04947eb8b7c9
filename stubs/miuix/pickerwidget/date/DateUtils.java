// Stand-in for the MIUIX UI library's date formatter (Xiaomi's UI library, served by no registry): a time of day in the
// given zone, in the device's 12- or 24-hour form (the settings pages show their quiet-hours times with it).
package miuix.pickerwidget.date;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /** The hour and minute of millis in timeZone; the flags (which fields to show) ask for the time here. */
    public static String formatDateTime(Context context, long millis, int flags, TimeZone timeZone) {
        String pattern = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }
}
