/*
 * Helpers that check whether an activity is still usable and convert between Graph
 * DateTimeTimeZone values and epoch milliseconds, always treating times as UTC.
 */
package com.velberia.mail.graph.utils;

import android.app.Activity;

import com.microsoft.graph.models.extensions.DateTimeTimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class Utils {

    public static boolean isActivityCanUsed(Activity activity) {
        return !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * The zone's timeZone field is ignored and dateTime is read as UTC with seconds precision; the
     * seven-zero fraction is cut off first, and a parse failure returns 0.
     */
    public static long getDateTimeToMillis(DateTimeTimeZone zone) {
        String time = zone.dateTime;
        if (time.endsWith(".0000000")) {
            time = time.substring(0, time.lastIndexOf('.'));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleTimeZone stz = new SimpleTimeZone(0, "UTC");
        long l = 0;
        try {
            sdf.setTimeZone(stz);
            l = sdf.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
        return l;
    }

    public static DateTimeTimeZone getDateTimtZoneWithMills(long mills) {
        Date date = new Date(mills);
        // A fixed seven-zero fraction drops the milliseconds, which matches the suffix that
        // getDateTimeToMillis strips.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.0000000'");
        SimpleTimeZone stz = new SimpleTimeZone(0, "UTC");
        sdf.setTimeZone(stz);
        String dateStr = sdf.format(date);
        DateTimeTimeZone zone = new DateTimeTimeZone();
        zone.dateTime = dateStr;
        zone.timeZone = "UTC";
        return zone;
    }
}
