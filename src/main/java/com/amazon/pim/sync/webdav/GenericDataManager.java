/*
 * Shared helpers for sync data managers that read and write Android content providers for one
 * account. Subclasses get a fixed column-index layout for Data rows, a way to set an account's
 * ungrouped-contact visibility, a lookup from a server-side id to a local row id, and a loader
 * that maps every stored remote id to its version tag. Each query binds the account type before
 * the account name, so any selection string passed in must place its placeholders in that order.
 */
package com.amazon.pim.sync.webdav;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract class to hold utility methods for data PIM sync. It tries to generalize the data manager classes specific to
 * content providers.
 */
public abstract class GenericDataManager {

    /*
     * Generic data content provider query attributes that are common across Data entries
     * associated with different data types.
     */
    public static class GenericDataQuery {
        /**
         * Indexes into a query projection, so they hold only for a projection whose columns appear
         * in the order these names follow; inserting a column shifts every later read.
         */
        public static final int COLUMN_ID = 0;
        public static final int COLUMN_SERVER_ID = 1;
        public static final int COLUMN_MIMETYPE = 2;
        public static final int COLUMN_DATA1 = 3;
        public static final int COLUMN_DATA2 = 4;
        public static final int COLUMN_DATA3 = 5;
        public static final int COLUMN_DATA4 = 6;
        public static final int COLUMN_DATA5 = 7;
        public static final int COLUMN_DATA6 = 8;
        public static final int COLUMN_DATA7 = 9;
        public static final int COLUMN_DATA8 = 10;
        public static final int COLUMN_DATA9 = 11;
        public static final int COLUMN_DATA10 = 12;

        /**
         * Protected, so only subclasses and this package can create or extend the holder.
         */
        protected GenericDataQuery() {
        }
    }

    /*
     * Helper methods
     */

    protected static void setDataVisibility(final Context context, final Account account, final boolean visible,
            final String accountNameColumn, final String accountTypeColumn) {

        // Each call inserts a new settings row keyed by the given account name and type columns,
        // with the visibility flag stored as 1 or 0; the returned Uri is not used.
        final ContentValues values = new ContentValues();
        values.put(accountNameColumn, account.name);
        values.put(accountTypeColumn, account.type);
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);
        final ContentResolver resolver = context.getContentResolver();
        resolver.insert(ContactsContract.Settings.CONTENT_URI, values);
    }

    protected static long lookupRawData(final ContentResolver resolver, final Account account,
            final String remoteId, final Uri contentURI, final String[] columns, final String idColumnName,
            final int idColumnInternalId) {
        // Stays 0 when remoteId is null, the query yields no cursor, or no row matches; only the
        // first matching row is read. idColumnName is passed as the selection string, so it must
        // hold three placeholders, bound in order to account type, account name and remote id.
        long internalId = 0;
        if (remoteId != null) {
            final Cursor c = resolver.query(contentURI, columns, idColumnName,
                    new String[] { account.type, account.name, String.valueOf(remoteId) }, null);
            try {
                if (c != null && c.moveToFirst()) {
                    internalId = c.getLong(idColumnInternalId);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return internalId;
    }

    public static Map<String, String> getDataIdListOnClient(final ContentResolver resolver,
            final Account account, final Uri columnContentUri, final String[] projection,
            final String selection, final int remoteIdColumn, final int remoteVerColumn, final int size) {
        // Stays null unless the query returns at least one row, so callers get null rather than an
        // empty map and must check for it.
        Map<String, String> dataIdRevMapOnClient = null;
        // The selection must contain two placeholders, bound to account type and then account
        // name.
        final Cursor c = resolver.query(columnContentUri, projection, selection, new String[] {
                account.type, account.name }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String dataId = c.getString(remoteIdColumn);
                    String dataEtag = c.getString(remoteVerColumn);
                    // size is only the initial capacity. A repeated remote id keeps the last row's
                    // tag: rows (a,e1), (b,e2), (a,e3) give {a=e3, b=e2}.
                    dataIdRevMapOnClient = new HashMap<String, String>(size);
                    dataIdRevMapOnClient.put(dataId, dataEtag);
                    while (c.moveToNext()) {
                        dataId = c.getString(remoteIdColumn);
                        dataEtag = c.getString(remoteVerColumn);
                        dataIdRevMapOnClient.put(dataId, dataEtag);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return dataIdRevMapOnClient;
    }
}
