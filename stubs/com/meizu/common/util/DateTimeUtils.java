// Stand-in for Flyme's com.meizu.common.util.DateTimeUtils (Meizu's UI library, served by no registry): a time
// stamp as the lists and cards show it, through the platform's DateUtils.
package com.meizu.common.util;

import android.content.Context;
import android.text.format.DateUtils;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /**
     * Type 0, the lists: the time for today, else the date (with the year when it is not this year's); any other
     * type: the date with the time.
     */
    public static String formatTimeStampString(Context context, long when, int type) {
        int flags;
        if (type == 0) {
            flags = DateUtils.isToday(when) ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_MONTH;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, when, flags);
    }
}
