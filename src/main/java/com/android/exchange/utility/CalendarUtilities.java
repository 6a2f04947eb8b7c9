package com.android.exchange.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps of meeting responses, in the iCalendar UTC form (yyyyMMdd'T'HHmmss'Z').
 */
public class CalendarUtilities {
    public static String formatTimestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A meeting info's time stamp (e.g. 2010-04-13T15:00:00.000Z) in that form; text that doesn't parse stays. */
    public static String parseTimestamp(String timestamp) {
        try {
            return formatTimestamp(Utility.parseEmailDateTimeToMillis(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /** The device calendar of the account's calendar mailbox (its address and the mailbox's server id), or -1. */
    public static long queryCalendarId(Context context, Account account, Mailbox mailbox) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars._SYNC_ID + "=?",
                new String[] {account.mEmailAddress, mailbox.mServerId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
