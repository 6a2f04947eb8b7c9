/*
 * Chooses the Graph sync worker for a mailbox, and clears a Graph account's contacts and calendars
 * from the system providers. The mailbox type selects either a mail-folder worker or a calendar
 * worker. Both wipes build provider URIs flagged as coming from a sync adapter and tagged with the
 * account name and the Graph account type. Each wipe either deletes at once on the calling thread
 * or hands the delete to an asynchronous handler. The account type is read from app resources when
 * the class is initialised.
 */
package com.velberia.graph.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.EmailApplication;
import com.velberia.exchange.service.AsyncResolverHandler;
import com.velberia.graph.service.connection.BaseGraphConnection;
import com.velberia.graph.service.connection.GraphEventSync;
import com.velberia.graph.service.connection.GraphMailboxSync;
import com.velberia.log.utils.LogUtils;

public class GraphSyncHandler {

    /**
     * Read when the class is first initialised, so the application instance must already exist by
     * then.
     */
    public static final String GRAPH_ACCOUNT_MANAGER_TYPE = EmailApplication.getInstance().getResources().getString(R.string.account_manager_type_graph);

    public static BaseGraphConnection getEasSyncHandler(Context context, ContentResolver cr,
                                                        Account amAccount, com.android.emailcommon.provider.Account account,
                                                        Mailbox mailbox, Bundle extras, SyncResult syncResult) {
        // Without an app account or a mailbox no worker can be built, so null is returned.
        if (account == null || mailbox == null) {
            return null;
        }
        final int mailboxType = mailbox.mType;
        // Any mailbox type not listed below falls through to null, so callers must handle having
        // no worker.
        switch (mailboxType) {
            // Mail folders
            case Mailbox.TYPE_INBOX:
            case Mailbox.TYPE_MAIL:
            case Mailbox.TYPE_DRAFTS:
            case Mailbox.TYPE_SENT:
            case Mailbox.TYPE_TRASH:
            case Mailbox.TYPE_JUNK:
            case Mailbox.TYPE_SEARCH:
                return new GraphMailboxSync(context, cr, account, mailbox, extras, syncResult);


            // Calendar
            case Mailbox.TYPE_CALENDAR:
                // Only the calendar worker also receives the system account.
                return new GraphEventSync(context, cr, amAccount, account, mailbox, extras, syncResult);

        }

        return null;

    }


    /**
     * 清空通讯录信息
     */
    public static void wipeContactAccountFromContentProvider(final Context context, final String accountName) {
        // The two-argument form always deletes synchronously.
        wipeContactAccountFromContentProvider(context, accountName, false);
    }

    // 清空通讯录信息
    public static void wipeContactAccountFromContentProvider(final Context context, final String accountName, final boolean useAsyncHandler) {

        if (context == null) {
            LogUtils.w(LogUtils.TAG, "Invalid context!");
            return;
        }

        // Account name and type travel as query parameters, so the provider limits the delete to
        // this account's raw contacts. The sync-adapter flag makes the contacts provider remove
        // rows outright instead of marking them deleted.
        Uri rawContactUri = uriWithAccountAndIsSyncAdapter(RawContacts.CONTENT_URI, accountName);
        if (!useAsyncHandler) {
            // An IllegalArgumentException from the provider is printed and swallowed, so the
            // caller carries on.
            try {
                context.getContentResolver().delete(rawContactUri, null, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // The anonymous subclass overrides nothing; the delete starts with token 0 and no
            // cookie.
            new AsyncResolverHandler(context.getContentResolver()) {
            }.startDelete(0, null, rawContactUri, null, null);
        }

    }

    private static Uri uriWithAccountAndIsSyncAdapter(Uri uri, String accountName) {
        return uri
                .buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, GRAPH_ACCOUNT_MANAGER_TYPE)
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * 这个功能目前是清空日历信息
     */

    public static void wipeCalendarAccountFromContentProvider(final Context context, final String accountName) {
        wipeCalendarAccountFromContentProvider(context, accountName, false);
    }

    // 清空日历信息
    public static void wipeCalendarAccountFromContentProvider(final Context context, final String accountName, final boolean useAsyncResolverHandler) {
        if (context == null) {
            LogUtils.w(LogUtils.TAG, "Invalid context!");
            return;
        }

        Uri calendarUri = asSyncAdapter(Calendars.CONTENT_URI, accountName);

        String whereCondition = Calendars.ACCOUNT_NAME + "=" + DatabaseUtils.sqlEscapeString(accountName)
                + " AND " + Calendars.ACCOUNT_TYPE + "=" + DatabaseUtils.sqlEscapeString(context.getString(R.string.account_manager_type_graph));
        if (!useAsyncResolverHandler) {
            try {
                context.getContentResolver().delete(calendarUri, whereCondition, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            new AsyncResolverHandler(context.getContentResolver()) {
            }.startDelete(0, null, calendarUri, whereCondition, null);
        }
    }

    /**
     * Uses the contacts constant for the sync-adapter flag; it has the same caller_is_syncadapter
     * key that the calendar provider reads.
     */
    private static Uri asSyncAdapter(Uri uri, String accountName) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, GRAPH_ACCOUNT_MANAGER_TYPE).build();
    }

}
