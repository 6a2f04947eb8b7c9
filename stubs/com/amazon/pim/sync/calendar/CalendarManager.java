package com.amazon.pim.sync.calendar;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Amazon PIM platform's calendar manager, on the platform's calendar provider:
 * an account's calendar is the one whose sync id is its href. Its events are removed from the
 * device as the account's sync adapter removes them, so nothing is deleted on the server.
 */
public class CalendarManager {

    private static Uri asSyncAdapter(Uri uri, Account account) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
    }

    private static long findCalendar(ContentResolver resolver, Account account, String href) {
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                        + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND "
                        + CalendarContract.Calendars._SYNC_ID + "=?",
                new String[] {account.name, account.type, href}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Removes the calendar's events from the device. */
    public static void deleteCalendarEvents(ContentResolver resolver, Account account, String href) {
        if (account == null) {
            return;
        }
        long calendarId = findCalendar(resolver, account, href);
        if (calendarId < 0) {
            return;
        }
        resolver.delete(asSyncAdapter(CalendarContract.Events.CONTENT_URI, account),
                CalendarContract.Events.CALENDAR_ID + "=?",
                new String[] {Long.toString(calendarId)});
    }

    /**
     * Removes the calendar's events from the device and forgets how far its sync had come, so a
     * later sync brings them all again.
     */
    public static void resetCalendarEvents(ContentResolver resolver, Account account, String href) {
        if (account == null) {
            return;
        }
        long calendarId = findCalendar(resolver, account, href);
        if (calendarId < 0) {
            return;
        }
        deleteCalendarEvents(resolver, account, href);
        ContentValues values = new ContentValues();
        values.putNull(CalendarContract.Calendars.CAL_SYNC1);
        resolver.update(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, account), values,
                CalendarContract.Calendars._ID + "=?", new String[] {Long.toString(calendarId)});
    }

    /**
     * The calendars' colours of an account: stored as a JSON object of calendar uid to colour,
     * and set on the platform's calendar provider.
     */
    public static class Colors {

        /** The colours of the account's calendars, as the JSON object of calendar uid (its sync id) to colour. */
        public static String serialize(ContentResolver resolver, String accountName, String accountType) {
            JSONObject json = new JSONObject();
            try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] {CalendarContract.Calendars._SYNC_ID, CalendarContract.Calendars.CALENDAR_COLOR},
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                            + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                    new String[] {accountName, accountType}, null)) {
                while (c != null && c.moveToNext()) {
                    if (c.getString(0) != null) {
                        json.put(c.getString(0), c.getInt(1));
                    }
                }
            } catch (JSONException e) {
                return null;
            }
            return json.toString();
        }

        /** Sets the colour of the account's calendar of that uid (its sync id); returns the calendars changed. */
        public static long update(Context context, Account account, String uid, int color) {
            long calendarId = findCalendar(context.getContentResolver(), account, uid);
            return calendarId < 0 ? 0 : update(context, calendarId, color);
        }

        /** The uid-to-colour map of a stored string; empty for none or one that is no such object. */
        public static Map<String, Integer> deserialize(String serialized) {
            Map<String, Integer> colors = new HashMap<String, Integer>();
            if (serialized == null || serialized.isEmpty()) {
                return colors;
            }
            try {
                JSONObject json = new JSONObject(serialized);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String uid = keys.next();
                    colors.put(uid, json.getInt(uid));
                }
            } catch (JSONException e) {
                colors.clear();
            }
            return colors;
        }

        /** Sets the calendar's colour; returns the number of calendars changed. */
        public static long update(Context context, long calendarId, int color) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
            return context.getContentResolver().update(
                    ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                    values, null, null);
        }
    }
}
