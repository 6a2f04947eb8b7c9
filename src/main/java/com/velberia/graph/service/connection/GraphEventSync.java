/*
 * Syncs one Graph calendar mailbox with the device calendar provider. performSync first checks the
 * calendar permission and the account's automatic calendar sync setting. It then calls
 * fetEventInCalendar, which finds or creates the matching local calendar, uploads local changes,
 * and then fetches server events into that calendar. Results are SyncResultBean codes: 0 after a
 * full pass, -3 when sync is skipped, and -1 on a missing server id, a missing calendar or any
 * exception.
 */
package com.velberia.graph.service.connection;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.provider.SyncResultBean;
import com.android.email.service.EmailServiceUtils;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.graph.service.GraphSyncHandler;
import com.velberia.graph.service.helper.event.FetchEventHelper;
import com.velberia.graph.service.helper.event.UpEventHelper;
import com.velberia.mail.graph.utils.Ms365LogUtils;

import java.io.IOException;

public class GraphEventSync extends BaseGraphConnection {
    private final Mailbox mailbox;
    private final android.accounts.Account accountManagerAccount;
    private ContentResolver mContentResolver;
    /**
     * Row id of the local calendar for this mailbox. fetEventInCalendar sets it before either
     * helper runs and passes it to both.
     */
    private long localCalendarId;

    public GraphEventSync(Context context,
                          ContentResolver contentResolver,
                          android.accounts.Account acctManagerAccount,
                          com.android.emailcommon.provider.Account account, Mailbox mailbox, Bundle bundle,
                          SyncResult syncResult) {
        super(context, account, bundle);
        this.mailbox = mailbox;
        this.accountManagerAccount = acctManagerAccount;
        this.mContentResolver = contentResolver;
    }

    /**
     * Returns -3 when sync is not allowed, so a skipped sync is reported differently from a
     * failure. Any exception from the steps below is caught and becomes -1.
     */
    @Override
    public SyncResultBean performSync(SyncResult syncResult) {
        try {
            boolean calendarPermissionGrant = PermissionUtil.checkCalendarPermissionOpen(mContext);
            if (!calendarPermissionGrant) {
                Ms365LogUtils.d("GraphCalendarSync stop : calendar permission denied!");
                return new SyncResultBean(-3);
            }

            boolean isCalendarSyncAutomatically = isCalendarSyncAutomatically();
            if (!isCalendarSyncAutomatically) {
                Ms365LogUtils.d("GraphEventSync isCalendarSyncAutomatically is false!");
                return new SyncResultBean(-3);
            }
            return fetEventInCalendar(syncResult);
        } catch (Exception e) {
            Ms365LogUtils.e("GraphCalendarSync", e);
            return new SyncResultBean(-1);
        }
    }

    /**
     * Looks up the account type registered for the Graph protocol. It then asks the system whether
     * automatic sync of the calendar authority is on for an account of that type named with this
     * email address. An unknown service counts as off.
     */
    private boolean isCalendarSyncAutomatically() {
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mContext,
                mContext.getResources().getString(R.string.protocol_graph));
        if (info == null) {
            Ms365LogUtils.d("isCalendarSyncAutomatically() EmailServiceInfo is null");
            return false;
        }
        return ContentResolver.getSyncAutomatically(new android.accounts.Account(mAccount.mEmailAddress, info.accountType),
                CalendarContract.AUTHORITY);
    }

    /**
     * Both helpers receive the same calendar id, so the id must be resolved first. Uploading
     * before fetching sends local edits to the server before the server's state is written
     * locally.
     */
    private SyncResultBean fetEventInCalendar(SyncResult syncResult) throws IOException {
        if (TextUtils.isEmpty(mailbox.mServerId)) {
            return new SyncResultBean(-1);
        }

        // -1 is the value left when updateOrCreateLocalCalendar found no calendar to use.
        localCalendarId = updateOrCreateLocalCalendar();
        if (localCalendarId == -1) {
            return new SyncResultBean(-1);
        }

        // upload local calendar events to server
        UpEventHelper upEventHelper = new UpEventHelper(mContext, accountManagerAccount, mAccount,
                mailbox, localCalendarId);
        upEventHelper.up();

        // fetch all events from server to local
        FetchEventHelper fetchEventHelper = new FetchEventHelper(mContext, accountManagerAccount,
                mAccount, mailbox, localCalendarId);
        fetchEventHelper.fetch();

        return new SyncResultBean(0);
    }

    /**
     * @return calendarId
     * @throws IOException
     */
    private long updateOrCreateLocalCalendar() throws IOException {
        // Finds the calendar in up to three steps. First it looks for a row owned by this account
        // and type whose sync id equals the mailbox server id. If there is none, it adopts a row
        // for the account that has no sync id by writing the server id and the mailbox display
        // name into it. Failing that, CalendarUtilities creates a new calendar. If the first query
        // returns no cursor, the method returns -1 without trying the later steps.
        String[] array = {CalendarContract.Calendars._ID};

        long calendarId = -1;
        Cursor cursor = mContentResolver.query(CalendarContract.Calendars.CONTENT_URI, array,
                CalendarContract.Calendars.ACCOUNT_NAME + "=?" + " AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?" + " AND " + CalendarContract.Calendars._SYNC_ID + "=?",
                new String[]{mAccount.mEmailAddress, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE, mailbox.mServerId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    calendarId = cursor.getLong(0);
                } else {
                    Cursor c2 = null;
                    try {
                        c2 = mContentResolver.query(CalendarContract.Calendars.CONTENT_URI, array,
                                CalendarContract.Calendars.ACCOUNT_NAME + "=?" + " AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?" + " AND " + CalendarContract.Calendars._SYNC_ID + " IS NULL",
                                new String[]{mAccount.mEmailAddress, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE}, null);
                    } catch (SecurityException e) {
                        // A permission failure on the fallback query is logged and treated as no
                        // match, so the method goes on to create a calendar.
                        Ms365LogUtils.e(" EasCalendarSyncHandler query error 2.", e);
                        c2 = null;
                    }
                    if (c2 != null) {
                        try {
                            if (c2.moveToFirst()) {
                                calendarId = c2.getLong(0);
                                ContentValues cv = new ContentValues();
                                cv.put(CalendarContract.Calendars._SYNC_ID, mailbox.mServerId);
                                cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, mailbox.mDisplayName);
                                Uri uri = CalendarContract.Calendars.CONTENT_URI;
                                // The update is written through the sync-adapter URI so the
                                // provider accepts changes to the sync id column for this account.
                                mContentResolver.update(ContentUris.withAppendedId(asSyncAdapter(uri), calendarId), cv, null, null);
                            }
                        } finally {
                            c2.close();
                        }
                    }
                    if (calendarId < 0) {
                        calendarId = CalendarUtilities.createCalendar(mContext, mContentResolver, mAccount, mailbox, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE);
                    }
                }
            } catch (Exception e) {
                Ms365LogUtils.e(" query calendar failed.", e);
                // Errors, including failures from calendar creation, are wrapped in IOException,
                // which performSync turns into -1.
                throw new IOException(e);
            } finally {
                cursor.close();
            }
        }
        return calendarId;
    }

    /**
     * Marks a calendar provider URI as coming from a sync adapter and adds the given account name
     * and the Graph account type. The provider uses these parameters to allow writes to sync-only
     * columns.
     */
    private static Uri asSyncAdapter(Uri uri, String account) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE).build();
    }

    private Uri asSyncAdapter(Uri uri) {
        return GraphEventSync.asSyncAdapter(uri, mAccount.mEmailAddress);
    }
}
