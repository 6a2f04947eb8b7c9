package com.android.email.service.exchange.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.email.service.exchange.EasSyncThread;
import com.android.exchange.utility.CalendarUtilities;

/**
 * The Samsung engine's calendar adapter of an account's calendar mailbox, written from its caller
 * (EasProtocolService.deleteAccountPIMData): so far only its wipe, the mailbox's calendar (found as the program's
 * {@link CalendarUtilities#queryCalendarId} finds it) deleted from the platform's calendars with its events.
 */
public class CalendarSyncAdapter {
    private final EasSyncThread mService;

    public CalendarSyncAdapter(EasSyncThread service) {
        mService = service;
    }

    /** Deletes the mailbox's calendar and its events. */
    public void wipe() {
        long calendarId = CalendarUtilities.queryCalendarId(mService.mContext, mService.mAccount,
                mService.mMailbox);
        if (calendarId < 0) {
            return;
        }
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId).buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, mService.mAccount.mEmailAddress)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")
                .build();
        mService.mContext.getContentResolver().delete(uri, null, null);
    }
}
