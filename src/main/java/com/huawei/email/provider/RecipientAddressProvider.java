/*
 * Content provider that keeps a table of used recipient addresses, each with a use count, a last
 * use timestamp, an account key and an office. Each call arrives as a URI matched by sURIMatcher;
 * findMatch rejects unknown ones, and the match code picks what query, insert and delete do.
 * Insert works as an upsert keyed on address, raising the count and timestamp of an existing row.
 * Delete can trim the table by use count through processClearAddress, getClearIdsRange and
 * deleteIds, all inside one transaction. The nested RecipientDatabaseHelper creates and upgrades
 * the table behind mOpenHelper.
 */
package com.huawei.email.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.provider.RecipientAddress;
import com.huawei.emailcommon.utility.HwUtility;

import java.util.Locale;

public class RecipientAddressProvider extends ContentProvider {
    private static final String ADDRESS = "address";
    private static final String AUTHORITY = "com.android.email.address_provider";
    /**
     * Same order as the columns created in createRecipientAddresssTable, so positions here match
     * the indexes insert reads from a full-row cursor.
     */
    public static final String[] CONTENT_PROJECTION = {"_id", "name", ADDRESS, "count", "accountKey", "office"};
    /**
     * Row count above which a clean by count starts deleting; at or below it nothing is removed.
     */
    private static final int CLACLULATE_PREFECTURE_RECIPIENT_COUNT = 2000;
    private static final String COUNT = "count";
    private static final int COUNT_ADDRESS = 9;
    /**
     * Page size for deleteIds, which caps how many ids go into one "in" clause.
     */
    private static final int DEFAULT_CLEAR_EXTEND_PART_COUNT = 500;
    private static final String ID = "_id";
    private static final int INSERT_RECIPIENT_ADDRESS_OFFICE = 11;
    private static final String LAST_USE_TIME_STAMP_COLUMN = "lastUseTimestamp";
    private static final int PATH_CLEAR_ADDRESS_BY_COUNT = 7;
    private static final int PATH_CLEAR_ADDRESS_BY_TIME_STAMP = 6;
    private static final int PATH_INSERTED_OR_UPDATED_ADDRESS = 3;
    private static final int PATH_INSERTED_OR_UPDATED_ADDRESS_WITH_ID = 4;
    private static final int PATH_LIMITED_ADDRESS = 5;
    private static final int PATH_RECIPIENT_ADDRESS = 0;
    private static final int PATH_RECIPIENT_ADDRESS_WITH_ID = 2;
    private static final int UPDATE_RECIPENT_ADDRESS_OFFICE = 10;
    /**
     * Hook object obtained from HwCustUtils and shared by all instances; table creation and insert
     * call into it.
     */
    private static final HwCustRecipientDBHelper mHwCustRecipientDBHelper = ((HwCustRecipientDBHelper) HwCustUtils.createObj(HwCustRecipientDBHelper.class, new Object[0]));
    /**
     * -1 is the value match returns for an unknown URI, which findMatch turns into an exception.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(-1);
    /**
     * Every match code registered below is under 4096, so shifting it right by 12 always gives 0,
     * the only entry here.
     */
    private static final String[] sTableNames = new String[]{"RecipientAddress"};
    private RecipientDatabaseHelper mOpenHelper;

    public static class RecipientDatabaseHelper extends SQLiteOpenHelper {
        RecipientDatabaseHelper(Context context, String name) {
            // Schema version 7; a stored database with a lower version goes through onUpgrade when
            // it is first opened.
            super(context, name, null, 7);
        }

        public void onCreate(SQLiteDatabase db) {
            LogUtils.d("RecipientProvider", "onCreate->Creating RecipientAddressProvider database");
            createRecipientAddresssTable(db);
        }

        public void onOpen(SQLiteDatabase database) {
        }

        /**
         * A SQLException from any step is logged and swallowed, so a failed create leaves the
         * database without the table rather than failing the open.
         */
        private void createRecipientAddresssTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE  " + " RecipientAddress" + " (" + RecipientAddressProvider.ID + " INTEGER PRIMARY KEY," + "name" + " TEXT" + "," + RecipientAddressProvider.ADDRESS + " TEXT" + "," + RecipientAddressProvider.COUNT + " INTEGER DEFAULT 1" + "," + RecipientAddressProvider.LAST_USE_TIME_STAMP_COLUMN + " LONG" + "," + "accountKey" + " INTEGER " + "," + "office" + " TEXT" + ");");
                // The hook runs after the base table exists and before the index is built.
                RecipientAddressProvider.mHwCustRecipientDBHelper.customizeRecipientAddressTable(db);
                // The index on address serves the exact-match lookup in queryExistAddress on every
                // insert.
                db.execSQL(createIndex("RecipientAddress", RecipientAddressProvider.ADDRESS));
            } catch (SQLException e) {
                LogUtils.w("RecipientProvider", "createRecipientAddresssTable->SQLException e:" + e.getMessage(), e);
            }
        }

        String createIndex(String tableName, String indexColumn) {
            // For ("RecipientAddress", "address") this gives "create index
            // recipientaddress_address on RecipientAddress (address);". Locale.US keeps the
            // lowercasing the same in every device locale.
            return "create index " + tableName.toLowerCase(Locale.US) + "_" + indexColumn + " on " + tableName + " (" + indexColumn + ");";
        }

        private void upgradeRecipientAddresssTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables at version 5 or lower are dropped and rebuilt with the current schema, which
            // loses every stored address.
            if (oldVersion <= 5) {
                try {
                    db.execSQL("drop table RecipientAddress");
                    createRecipientAddresssTable(db);
                    oldVersion = 6;
                } catch (SQLException e) {
                    LogUtils.w("RecipientProvider", "upgradeRecipientAddresssTable->e:" + e.getMessage(), e);
                }
            }
            // A version 6 table lacks the office column, so it is added here; a failure is only
            // logged.
            if (oldVersion <= 6) {
                LogUtils.i("RecipientProvider", "upgradeRecipientAddresssTable-->add column offcie");
                try {
                    db.execSQL("alter table RecipientAddress add column office TEXT ;");
                } catch (SQLException e2) {
                    LogUtils.w("RecipientProvider", "GALFeatrue-->upgradeRecipientAddresssTable->add column offcie happen SQLException");
                }
            }
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.d("RecipientProvider", "onUpgrade");
            upgradeRecipientAddresssTable(db, oldVersion, newVersion);
        }
    }

    static {
        // The "#" patterns match a numeric last segment; only delete reads that id, through
        // PATH_RECIPIENT_ADDRESS_WITH_ID.
        sURIMatcher.addURI(AUTHORITY, "inserted_or_updated_address/#", PATH_INSERTED_OR_UPDATED_ADDRESS_WITH_ID);
        sURIMatcher.addURI(AUTHORITY, "inserted_or_updated_address", PATH_INSERTED_OR_UPDATED_ADDRESS);
        sURIMatcher.addURI(AUTHORITY, "recipient_address/#", PATH_RECIPIENT_ADDRESS_WITH_ID);
        sURIMatcher.addURI(AUTHORITY, "recipient_address", PATH_RECIPIENT_ADDRESS);
        sURIMatcher.addURI(AUTHORITY, "recipient_address_filter", PATH_LIMITED_ADDRESS);
        sURIMatcher.addURI(AUTHORITY, "recipient_address_clean_by_timestamp", PATH_CLEAR_ADDRESS_BY_TIME_STAMP);
        sURIMatcher.addURI(AUTHORITY, "recipient_address_clean_by_count", PATH_CLEAR_ADDRESS_BY_COUNT);
        sURIMatcher.addURI(AUTHORITY, "all", COUNT_ADDRESS);
        sURIMatcher.addURI(AUTHORITY, "update_recipient_address_with_office", UPDATE_RECIPENT_ADDRESS_OFFICE);
        sURIMatcher.addURI(AUTHORITY, "insert_recipient_address_with_office", INSERT_RECIPIENT_ADDRESS_OFFICE);
    }

    private Cursor queryExistAddress(SQLiteDatabase database, String address) {
        // Selects all columns, so callers read by table column position; the selection argument
        // keeps the address out of the SQL text.
        return database.query("RecipientAddress", null, "address = ?", new String[]{address}, null, null, null);
    }

    public boolean onCreate() {
        // The helper only opens or creates the file on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        this.mOpenHelper = new RecipientDatabaseHelper(getContext(), "RecipientAddressProvider.db");
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown URI throws IllegalArgumentException here, outside the try, so it reaches the
        // caller.
        int match = findMatch(uri, "query");
        // The upper bits of the match code select the table
        int id = match >> 12;
        try {
            SQLiteDatabase database = this.mOpenHelper.getReadableDatabase();
            switch (match) {
                case PATH_RECIPIENT_ADDRESS /*0*/:
                    return database.query(sTableNames[id], projection, selection, selectionArgs, null, null, sortOrder);
                case PATH_LIMITED_ADDRESS /*5*/:
                    // The filter path is the plain query capped at 100 rows.
                    return database.query(sTableNames[id], projection, selection, selectionArgs, null, null, sortOrder, "100");
                // Every other matched path, including recipient_address with an id, yields no
                // cursor.
                default:
                    return null;
            }
        } catch (SQLException e) {
            LogUtils.w("RecipientProvider", "query->address may be collision! e:" + e.getMessage(), e);
            return null;
        }
    }

    public String getType(Uri uri) {
        return null;
    }

    /**
     * Upsert by address: one matching row is updated, no match leads to a plain insert (except for
     * the office update path), and more than one match writes nothing.
     */
    public Uri insert(Uri uri, ContentValues values) {
        int match = findMatch(uri, "insert");
        int id = match >> 12;
        Uri resultUri = uri;
        StringBuffer whereClause = new StringBuffer();
        String[] whereArgs = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = this.mOpenHelper.getWritableDatabase();
            switch (match) {
                case PATH_INSERTED_OR_UPDATED_ADDRESS /*3*/:
                case PATH_INSERTED_OR_UPDATED_ADDRESS_WITH_ID /*4*/:
                case UPDATE_RECIPENT_ADDRESS_OFFICE /*10*/:
                case INSERT_RECIPIENT_ADDRESS_OFFICE /*11*/:
                    String address = values.getAsString(ADDRESS);
                    // Without an address there is nothing to match on, so the values are inserted
                    // as a new row.
                    if (address == null) {
                        break;
                    }
                    cursor = queryExistAddress(database, address);
                    if (1 == cursor.getCount()) {
                        cursor.moveToFirst();
                        // Positions 0, 3 and 6 are _id, count and office in the order the table
                        // was created.
                        long rowId = cursor.getLong(0);
                        int count = cursor.getInt(3);
                        String office = cursor.getString(6);
                        // An existing office value is never overwritten by the office uris
                        if ((match == UPDATE_RECIPENT_ADDRESS_OFFICE || match == INSERT_RECIPIENT_ADDRESS_OFFICE) && !TextUtils.isEmpty(office)) {
                            return null;
                        }
                        // The default hook returns false, so each repeat use raises count by one
                        // (e.g. a stored 4 becomes 5) and refreshes the timestamp, stored as a
                        // millisecond string.
                        if (!mHwCustRecipientDBHelper.customizeValuesToBeInserted(values)) {
                            values.put(COUNT, Integer.valueOf(count + 1));
                            values.put(LAST_USE_TIME_STAMP_COLUMN, String.valueOf(System.currentTimeMillis()));
                        }
                        whereClause.append(ID);
                        whereClause.append(" = ?");
                        whereArgs = new String[]{String.valueOf(rowId)};
                    } else {
                        if (1 < cursor.getCount()) {
                            // Caught by the generic handler below, which logs it; the request URI
                            // is returned and nothing is written.
                            throw new Exception("address is collision");
                        }
                        // With no existing row, every path except the office update falls through
                        // to a plain insert. The office update then writes nothing.
                        if (match != UPDATE_RECIPENT_ADDRESS_OFFICE) {
                            break;
                        }
                        return null;
                    }
                    // Updates only the matched row by its _id. The caller gets the request URI
                    // with an "update" segment appended.
                    long updated = database.update(sTableNames[id], values, whereClause.toString(), whereArgs);
                    resultUri = resultUri.buildUpon().appendPath("update").build();
                    ContentUris.withAppendedId(resultUri, updated);
                    return resultUri;
                default:
                    break;
            }
            // Reached by the plain insert paths and by every other matched URI; the request URI is
            // returned whether or not a row was written.
            long inserted = database.insert(sTableNames[id], null, values);
            ContentUris.withAppendedId(resultUri, inserted);
            LogUtils.d("RecipientProvider", "insert->" + resultUri + " has been inserted!");
        } catch (SQLException e) {
            LogUtils.w("RecipientProvider", "insert->doInsertOrUpdate failed! e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientProvider", "insert->address may be collision!e:" + e.getMessage(), e);
        } finally {
            // Runs on the early null returns too, so the address cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultUri;
    }

    /**
     * Rows change only through insert's upsert paths; this always reports zero.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = findMatch(uri, "delete");
        int id = match >> 12;
        int result = 0;
        SQLiteDatabase database = null;
        try {
            database = this.mOpenHelper.getWritableDatabase();
            // All deletes share one transaction; if an exception skips setTransactionSuccessful,
            // endTransaction in finally rolls the changes back.
            database.beginTransaction();
            // Every matched path except clean_by_count deletes by the caller's selection. The id
            // path also limits it to that row.
            if (match == PATH_RECIPIENT_ADDRESS_WITH_ID) {
                selection = DatabaseUtils.concatenateWhere(selection, ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))});
            }
            if (match != PATH_CLEAR_ADDRESS_BY_COUNT) {
                // A null selection on these paths deletes every row in the table.
                result = database.delete(sTableNames[id], selection, selectionArgs);
            } else {
                // Keep the most used addresses and delete the rest
                result = processClearAddress(database, sTableNames[id], null, "count desc ", String.valueOf(1500));
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtils.w("RecipientProvider", "delete->e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientProvider", "delete->e:" + e.getMessage(), e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
        return result;
    }

    private static int findMatch(Uri uri, String methodName) {
        int match = sURIMatcher.match(uri);
        if (match >= 0) {
            return match;
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @SuppressLint({"AvoidMethodInForLoops"})
    private long[] getClearIdsRange(SQLiteDatabase database, String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        long[] result = null;
        Cursor cursor = null;
        try {
            // The limit string may hold an offset, as processClearAddress passes "N offset M".
            cursor = database.query(false, tableName, projection, null, null, null, null, sortOrder, limit);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    int i;
                    int count = cursor.getCount();
                    result = new long[count];
                    cursor.moveToFirst();
                    for (i = 0; i < count; i++) {
                        // Guards against the cursor yielding fewer rows than getCount reported.
                        if (cursor.isAfterLast()) {
                            break;
                        }
                        result[i] = cursor.getLong(0);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (RuntimeException e) {
            LogUtils.w("RecipientProvider", " getClearIdsRange exception ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the number of rows deleted. An exception stops the loop and is logged, so pages
     * already done stay deleted and their count is returned; null ids give 0.
     */
    private int deleteIds(SQLiteDatabase database, String tableName, long[] ids, String selection) {
        int result = 0;
        try {
            int size = ids.length;
            // The page count comes from HwUtility.getPages. Every page but the last covers 500
            // ids, and the last runs to the end of the array.
            int pages = HwUtility.getPages(ids);
            // Delete page by page so that the "in" clause stays short
            for (int currentPage = 0; currentPage < pages; currentPage++) {
                int start = currentPage * DEFAULT_CLEAR_EXTEND_PART_COUNT;
                int end;
                if (pages == currentPage + 1) {
                    // E.g. 1200 ids over three pages give index ranges 0-499, 500-999 and
                    // 1000-1199.
                    end = size - 1;
                } else {
                    end = start + DEFAULT_CLEAR_EXTEND_PART_COUNT - 1;
                }
                StringBuilder where = new StringBuilder();
                StringBuilder idsStr = new StringBuilder();
                // An optional extra condition is joined with "and", giving e.g. "x and _id in ( 7,
                // 9)".
                if (!TextUtils.isEmpty(selection)) {
                    where.append(selection);
                    where.append(" and ");
                }
                where.append(ID);
                where.append(" in (");
                for (int index = start; index <= end; index++) {
                    idsStr.append(" ");
                    idsStr.append(ids[index]);
                    idsStr.append(",");
                }
                if (!TextUtils.isEmpty(idsStr)) {
                    // Drops the trailing comma after the last id.
                    idsStr.deleteCharAt(idsStr.length() - 1);
                    where.append(idsStr);
                }
                where.append(")");
                LogUtils.d("RecipientProvider", "doClear-> currentPage is " + currentPage + " delete " + where.toString());
                // Ids are written straight into the SQL as numbers, so no selection arguments are
                // needed.
                result += database.delete(tableName, where.toString(), null);
            }
            LogUtils.d("RecipientProvider", "upgradeFromVersion5ToVersion6->delete success!");
        } catch (Exception e) {
            LogUtils.w("RecipientProvider", "upgradeFromVersion5ToVersion6->exception during delete Exception e:" + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Trims the table to the initialLimit best rows in sortOrder, but only once it holds more than
     * 2000 rows.
     */
    private int processClearAddress(SQLiteDatabase database, String tableName, String selection, String sortOrder, String initialLimit) {
        int count = 0;
        // The first column of the first row of this query is taken as the recipient count.
        Cursor cursor = database.query(tableName, RecipientAddress.getCountProjection(), null, null, null, null, null);
        int recipientCount;
        if (cursor == null) {
            LogUtils.w("RecipientProvider", "processClearAddress-> count cursor is null!!");
            return 0;
        }
        cursor.moveToFirst();
        recipientCount = cursor.getInt(0);
        cursor.close();
        if (CLACLULATE_PREFECTURE_RECIPIENT_COUNT >= recipientCount) {
            LogUtils.d("RecipientProvider", "processClearAddress-> count is " + recipientCount + " <= " + CLACLULATE_PREFECTURE_RECIPIENT_COUNT + ", no need to delete addresses");
            return 0;
        }
        // Skips the first initialLimit rows in sort order and fetches the rest; e.g. with 2300
        // rows and "1500" it returns 800 ids, leaving 1500 rows.
        long[] ids = getClearIdsRange(database, tableName, RecipientAddress.getIdProjection(), null, null, sortOrder, recipientCount + " offset " + initialLimit);
        if (ids == null) {
            LogUtils.d("RecipientProvider", "processClearAddress->getClearIdRange is null");
            return 0;
        }
        count = deleteIds(database, tableName, ids, selection);
        return count;
    }
}
