package com.velberia.exchange.service;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.emailcommon.provider.Mailbox;

/** The WPS build's Exchange calendar sync: what is wiped when the account's calendar goes. */
public class EasCalendarSyncHandler {

    /** The columns of a changed exception event read to find its parent: the parent's id, then its own. */
    public static final String[] ORIGINAL_EVENT_PROJECTION =
            {CalendarContract.Events.ORIGINAL_ID, CalendarContract.Events._ID};

    /**
     * Deletes the calendars (with their events) the account synced into the device's calendar;
     * as the sync adapter they are removed at once.
     */
    public static void wipeAccountFromContentProvider(Context context, String emailAddress,
            boolean callerIsSyncAdapter) {
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, String.valueOf(callerIsSyncAdapter))
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, emailAddress)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, EasContactsSyncHandler.EXCHANGE_ACCOUNT_TYPE)
                .build();
        context.getContentResolver().delete(uri, CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[] {emailAddress, EasContactsSyncHandler.EXCHANGE_ACCOUNT_TYPE});
    }

    /** Drops the sync key of the account's calendar mailbox, so its next sync starts over. */
    public static void wipeCalendarSyncKey(Context context, String emailAddress, boolean callerIsSyncAdapter) {
        EasContactsSyncHandler.wipeSyncKey(context, emailAddress, Mailbox.TYPE_CALENDAR);
    }
}
