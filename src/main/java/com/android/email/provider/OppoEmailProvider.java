/*
 * Serves one SQLite table of email addresses through a content provider that matches two URI
 * shapes: the whole table, and a single row picked by its numeric id. The nested helper builds the
 * table with a unique address column whose conflicts are ignored. Every entry point gets its
 * database from that helper, so onCreate must run first. Delete, query and update turn a matched
 * id into an _id clause and AND it with the caller's selection. Inserts accept only the table URI,
 * and writes notify the content resolver so that observing cursors refresh.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.mail.Address;

public class OppoEmailProvider extends ContentProvider {
    private static final String DATABASE_NAME = "oppo_email.db";
    private static final int DATABASE_VERSION = 1;
    private static final int URI_MATCH_ADDRESS = 0;
    private static final int URI_MATCH_ADDRESS_ID = 10;
    /**
     * The root code -1 is what match returns for unknown URIs; those reach each switch's default
     * branch or, in insert, leave the result null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    private DatabaseHelper mOpenHelper;

    /**
     * Owns the schema; the version passed to the superclass is the literal 1, matching
     * DATABASE_VERSION.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, OppoEmailProvider.DATABASE_NAME, null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            createAddressTable(db);
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                resetAddressTable(db);
            }
        }

        private void createAddressTable(SQLiteDatabase db) {
            // The unique constraint with ON CONFLICT IGNORE turns a second row with the same
            // address into a no-op instead of an error; address may not be null, and address_type
            // is 0 when omitted.
            db.execSQL("CREATE TABLE address (_id INTEGER PRIMARY KEY," + "display_name" + " TEXT," + "address" + " TEXT NOT NULL," + "address_type" + " INTEGER DEFAULT 0," + " " + "address_label" + " TEXT," + "contact_id" + " LONG," + "photo_thumb_uri" + " TEXT," + "UNIQUE(address) " + " ON CONFLICT IGNORE" + ");");
        }

        private void resetAddressTable(SQLiteDatabase db) {
            try {
                // Dropping a table that does not exist raises SQLException, which is swallowed so
                // that the table is still recreated below.
                db.execSQL("drop table address");
            } catch (SQLException sQLException) {
            }
            createAddressTable(db);
        }
    }

    static {
        // Codes 0 and 10 equal URI_MATCH_ADDRESS and URI_MATCH_ADDRESS_ID; the '#' wildcard
        // matches only digits, so address/5 maps to 10 and address/abc matches nothing.
        URI_MATCHER.addURI("com.oppo.email.provider", "address", 0);
        URI_MATCHER.addURI("com.oppo.email.provider", "address/#", 10);
    }

    public boolean onCreate() {
        this.mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/address";
            case 10:
                return "vnd.android.cursor.item/address";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        int count = 0;
        String sSelection = null;
        switch (URI_MATCHER.match(uri)) {
            case 0:
                break;
            case 10:
                // Segment 1 is the numeric id, so address/5 gives " _id = 5"; the '#' pattern
                // keeps it to digits.
                sSelection = " _id = " + uri.getPathSegments().get(1);
                break;
            default:
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
        }
        String table = "address";
        // With address/5 and the selection "display_name=?", the clause becomes " _id = 5 AND
        // (display_name=?)"; on the table URI with no selection, the clause stays null and every
        // row is deleted.
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(sSelection)) {
                sSelection = sSelection + " AND (" + selection + ')';
            } else {
                sSelection = selection;
            }
        }
        count = db.delete(table, sSelection, selectionArgs);
        // Notification uses the request URI and happens even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                long rowId;
                try {
                    // insertOrThrow raises for constraint failures other than the ignored
                    // duplicate; that case breaks out with result still null.
                    rowId = db.insertOrThrow("address", null, values);
                } catch (SQLException e) {
                    break;
                }
                if (rowId < 0) {
                    // A duplicate address is ignored by the table and leaves no row to return.
                    return null;
                }
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(Address.CONTENT_URI, rowId);
                    break;
                }
                break;
        }
        // A null result covers the id URI, unmatched URIs, a caught exception and a row id of 0,
        // and all of these are reported as IllegalArgumentException.
        if (result == null) {
            throw new IllegalArgumentException("Unknown URL");
        }
        // Observers are told about the new row's URI built on Address.CONTENT_URI, not about the
        // request URI.
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        // Requiring exactly one path segment means only the plain table URI passes.
        if (uri.getPathSegments().size() != 1 || URI_MATCHER.match(uri) != URI_MATCH_ADDRESS) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        String id = "address";
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        int numValues = values.length;
        // A single row skips the transaction.
        if (numValues == 1) {
            if (db.insert(id, null, values[0]) < 0) {
                return 0;
            }
            // Notification happens when the notify parameter is absent or "true"; any other value,
            // such as "false", suppresses it.
            String notify = uri.getQueryParameter("notify");
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return 1;
        } else {
            try {
                db.beginTransaction();
                for (int i = 0; i < numValues; i++) {
                    try {
                        // A duplicate address is ignored by the table and is not a failure.
                        db.insertOrThrow(id, null, values[i]);
                    } catch (SQLException e) {
                        // Returning here still runs endTransaction without
                        // setTransactionSuccessful, so every row inserted earlier in the batch is
                        // rolled back.
                        return 0;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            String notify = uri.getQueryParameter("notify");
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // The count is the number of rows offered, including duplicates that the table
            // ignored.
            return values.length;
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        StringBuilder sSelection = new StringBuilder();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                break;
            case 10:
                // Built the same way as in delete, e.g. " _id = 5" for address/5.
                sSelection.append(" _id = ").append(uri.getPathSegments().get(1));
                break;
            default:
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
        }
        String table = "address";
        if (!TextUtils.isEmpty(selection)) {
            if (sSelection.length() > 0) {
                sSelection.append(" AND ");
            }
            sSelection.append('(');
            sSelection.append(selection);
            sSelection.append(')');
        }
        // An empty builder yields an empty where clause, so the table URI with no selection
        // returns all rows.
        Cursor c = db.query(table, projection, sSelection.toString(), selectionArgs, null, null, sortOrder);
        if (c != null) {
            // The cursor watches the request URI, so a notifyChange on that URI prompts it to
            // refresh.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        StringBuilder sSelection = new StringBuilder();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                break;
            case 10:
                sSelection.append(" _id = ").append(uri.getPathSegments().get(1));
                break;
            default:
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
        }
        String table = "address";
        if (!TextUtils.isEmpty(selection)) {
            if (sSelection.length() > 0) {
                sSelection.append(" AND ");
            }
            sSelection.append('(');
            sSelection.append(selection);
            sSelection.append(')');
        }
        // Observers of the request URI are notified whatever the count, including zero.
        int count = db.update(table, values, sSelection.toString(), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
