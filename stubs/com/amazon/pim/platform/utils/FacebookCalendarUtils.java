// Stand-in for the Amazon PIM platform's FacebookCalendarUtils (served by no registry): the Facebook account's
// calendar on the platform's calendar provider, the permissions its sync needs and the switch of its sync.
package com.amazon.pim.platform.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import java.util.TimeZone;

public class FacebookCalendarUtils {
    /** The Facebook permissions that the calendar sync reads and writes events with. */
    public static final String[] sPermissions = {"user_events", "rsvp_event", "create_event"};

    /** The values of the account's Facebook calendar: its events are the user's, read only but for answers. */
    public static ContentValues getNewCalendarContentValues(Context context, Account account, String facebookId) {
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, account.name);
        values.put(Calendars.ACCOUNT_TYPE, account.type);
        values.put(Calendars.NAME, "Facebook");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, "Facebook");
        values.put(Calendars._SYNC_ID, facebookId);
        values.put(Calendars.OWNER_ACCOUNT, facebookId);
        values.put(Calendars.CALENDAR_COLOR, Color.rgb(0x3b, 0x59, 0x98));
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_RESPOND);
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        return values;
    }

    /** Switches the automatic calendar sync of the account on or off. */
    public static void setFacebookCalendarSyncEnabled(Account account, boolean enabled) {
        ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, enabled);
    }
}
