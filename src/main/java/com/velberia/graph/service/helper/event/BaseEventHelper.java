/*
 * Holds the per-calendar context that Graph calendar event helpers share: the Android account, the
 * email-provider account and its address, a mailbox re-read from the provider, the local calendar
 * row id, the server calendar id and a content resolver. Its methods tag Calendar provider URIs as
 * sync-adapter calls and map a server event id to the local event row of this calendar, so callers
 * can resolve ids here before touching event rows.
 */
package com.velberia.graph.service.helper.event;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.emailcommon.provider.Mailbox;
import com.velberia.graph.service.GraphSyncHandler;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.utils.Ms365LogUtils;

/**
 * Base class for Graph calendar event helpers.
 */
public class BaseEventHelper {

    protected final Context mContext;
    protected final Account accountManagerAccount;
    protected final String mEmailAddress;
    protected final com.android.emailcommon.provider.Account mAccount;
    protected final long localCalendarId;
    protected final Mailbox mailbox;
    protected final String serverCalendarId;
    final ContentResolver resolver;

    public BaseEventHelper(Context context, Account accountManagerAccount,
            com.android.emailcommon.provider.Account emailProviderAccount, Mailbox mailbox,
            long localCalendarId) {

        mContext = context;
        this.accountManagerAccount = accountManagerAccount;
        mAccount = emailProviderAccount;
        // Re-reads the mailbox row by id instead of keeping the passed object, so the field
        // reflects the stored state; the server calendar id two lines down still comes from the
        // passed mailbox.
        this.mailbox = Mailbox.restoreMailboxWithId(context, mailbox.mId);
        this.localCalendarId = localCalendarId;
        mEmailAddress = emailProviderAccount.mEmailAddress;
        serverCalendarId = mailbox.mServerId;
        resolver = context.getContentResolver();
    }

    /**
     * Appends the sync-adapter flag together with the account name and type, which the Calendar
     * provider expects alongside that flag.
     */
    protected Uri asSyncAdapter(Uri uri, String accountName, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
                        "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * Uses the account's email address as the account name and the Graph account-manager type as
     * the account type.
     */
    protected Uri asSyncAdapter(Uri uri) {
        return asSyncAdapter(uri, mAccount.mEmailAddress);
    }


    private static Uri asSyncAdapter(Uri uri, String account) {
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
                        "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                        GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE).build();
    }

    /**
     * Returns the _ID of the first master event whose _SYNC_ID equals serverId in this calendar;
     * the original_sync_id ISNULL test keeps exception instances of recurring events out. Returns
     * -1 if the query is denied, yields a null cursor or matches nothing.
     */
    protected long getLocalEventId(String serverId) {
        ContentResolver cr = this.resolver;
        String[] columns = new String[] {
                CalendarContract.Events._ID
        };
        String where = CalendarContract.Events._SYNC_ID + "=? AND original_sync_id ISNULL AND "
                + CalendarContract.Events.CALENDAR_ID + "=?";
        String[] args = new String[] {
                serverId, Long.toString(this.localCalendarId)
        };
        Cursor id;
        try {
            id = cr.query(CalendarContract.Events.CONTENT_URI, columns, where, args, null);
        } catch (SecurityException e) {
            LogUtils.printStackTraceWrapper(e);
            Ms365LogUtils.e("getServerIdCursor error.", e);
            return -1;
        }
        if (id == null) {
            return -1;
        }
        try {
            if (id.moveToFirst()) {
                return id.getLong(0);
            }
        } catch (SecurityException e) {
            LogUtils.printStackTraceWrapper(e);
            Ms365LogUtils.e("getServerIdCursor error.", e);
        } finally {
            // Runs even after the return inside the try, so the cursor is closed on every path
            // once it exists.
            id.close();
        }
        return -1;
    }

}
