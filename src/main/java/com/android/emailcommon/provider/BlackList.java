/*
 * Maps rows of the provider's blacklist table to BlackList objects and back, and offers static
 * helpers that query, update or delete those rows through the ContentResolver at contentUri. Reads
 * rely on the column order of projection, which restore indexes into, and writes go through
 * toContentValues, which save uses for both insert and update. Entries can also be passed as
 * Parcelables, where writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.EmailContent.BlackListColumns;
import com.android.emailcommon.utility.Utility;

/**
 * Blacklist entity
 */
public class BlackList extends EmailContent implements BlackListColumns, Parcelable {

    /** The addresses and domains of all entries. */
    public static java.util.List<String> generateBlacklistList(android.content.Context context) {
        // Builds a fresh list on each call. A row with a null address adds a null element, and a
        // null cursor yields an empty list, since try-with-resources skips closing a null
        // resource.
        java.util.List<String> addresses = new java.util.ArrayList<String>();
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[] {"address"}, null, null,
                null)) {
            while (cursor != null && cursor.moveToNext()) {
                addresses.add(cursor.getString(0));
            }
        }
        return addresses;
    }

    /** The table of the provider's database that holds the entries (served under blacklist). */
    public static final String TABLE_NAME = "BlackList";

    /**
     * Every query, insert and update in this class targets this URI, and the constructors and
     * restore copy it into mBaseUri so that save writes to the same table.
     */
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/blacklist");

    public static final Uri notifyUri = Uri.parse(CONTENT_NOTIFIER_URI + "/blacklist");

    /**
     * The column order fixes the indexes restore reads, with _id at 0 through addressUuid at 7, so
     * any change here must be matched there.
     */
    public static final String[] projection = new String[] { "_id", "address", "type",
            "serverVersion", "serverVersionId", "blockHistory", "blockCount", "addressUuid" };

    public String address;

    public int type;

    public String serverVersion;

    public String serverVersionId;

    public String blockHistory;

    public int blockCount;

    public String addressUuid;

    public BlackList() {
        mBaseUri = contentUri;
        blockCount = 0;
    }

    /**
     * Reads by position, so the cursor must have been built with projection or the same column
     * order.
     */
    @Override
    public void restore(Cursor c) {
        mBaseUri = contentUri;
        mId = c.getLong(0);
        address = c.getString(1);
        type = c.getInt(2);
        serverVersion = c.getString(3);
        serverVersionId = c.getString(4);
        blockHistory = c.getString(5);
        blockCount = c.getInt(6);
        addressUuid = c.getString(7);
    }

    /**
     * Inserts when the object is not yet saved and takes the new id from the second path segment
     * of the returned URI, so .../blacklist/42 gives mId 42. Otherwise it updates the single row
     * at mBaseUri with mId appended. Either way it returns that row's URI.
     */
    @Override
    public Uri save(Context context) {
        Uri uri;
        if (!isSaved()) {
            Uri res = context.getContentResolver().insert(mBaseUri, toContentValues());
            uri = res;
            mId = Long.parseLong(res.getPathSegments().get(1));
        } else {
            uri = ContentUris.withAppendedId(mBaseUri, mId);
            context.getContentResolver().update(uri, toContentValues(), null, null);
        }
        return uri;
    }

    /**
     * @see EmailContent#toContentValues()
     */
    @Override
    public ContentValues toContentValues() {
        // Leaves out _id, so on insert the provider chooses the id, and an update never changes
        // it.
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("type", type);
        values.put("serverVersion", serverVersion);
        values.put("serverVersionId", serverVersionId);
        values.put("blockHistory", blockHistory);
        values.put("blockCount", blockCount);
        values.put("addressUuid", addressUuid);
        return values;
    }

    /**
     * Passes no selection, so every entry gets an empty history and a zero count. Returns the
     * number of rows the provider reports as changed.
     */
    public static int resetBlockHistory(Context context) {
        ContentValues values = new ContentValues();
        values.put("blockHistory", "");
        values.put("blockCount", 0);
        return context.getContentResolver().update(
                contentUri,
                values,
                null,
                null);
    }

    public static void removeByServerVersion(Context context, String serverVersion) {
        // A null or empty serverVersion deletes nothing. Otherwise only rows whose type is 2 and
        // whose serverVersion matches are removed.
        if (Utility.isEmpty(serverVersion)) {
            return;
        }
        String where = "type=? AND serverVersion=?";
        String[] selectionArgs = new String[] { String.valueOf(2), serverVersion };
        context.getContentResolver().delete(contentUri, where, selectionArgs);
    }

    public static BlackList findByServerVersion(Context context, String serverVersion) {
        if (Utility.isEmpty(serverVersion)) {
            return null;
        }
        // Keeps only the first matching row and ignores any others. Returns null when nothing
        // matches.
        BlackList blackList = null;
        String where = "type=? AND serverVersion=?";
        String[] selectionArgs = new String[] { String.valueOf(2), serverVersion };
        Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                where,
                selectionArgs,
                null);
        try {
            if (cursor.moveToFirst()) {
                blackList = getContent(cursor, BlackList.class);
            }
        } finally {
            cursor.close();
        }
        return blackList;
    }

    public static BlackList findByAddress(Context context, String address, int type) {
        if (Utility.isEmpty(address)) {
            return null;
        }
        BlackList blackList = null;
        String where = "address =?";
        String[] selectionArgs;
        if (type != 0) {
            where += " AND type=?";
            selectionArgs = new String[] { address, String.valueOf(type) };
        } else {
            selectionArgs = new String[] { address };
        }
        Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                where,
                selectionArgs,
                null);
        try {
            if (cursor.moveToFirst()) {
                blackList = getContent(cursor, BlackList.class);
            }
        } finally {
            cursor.close();
        }
        return blackList;
    }

    public static BlackList findByAddressAndServerVersion(Context context, String address,
            String serverVersion) {
        // Only null is rejected here, so an empty serverVersion still reaches the query, unlike in
        // the other finders.
        if (serverVersion == null) {
            return null;
        }
        BlackList blackList = null;
        String where = "address =? AND type=? AND serverVersion=?";
        String[] selectionArgs = new String[] { address,
                String.valueOf(2), serverVersion };
        Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                where,
                selectionArgs,
                null);
        try {
            if (cursor.moveToFirst()) {
                blackList = getContent(cursor, BlackList.class);
            }
        } finally {
            cursor.close();
        }
        return blackList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the fields in the exact order the Parcel constructor reads them. mId is not
        // written, so a copy rebuilt from a Parcel carries no row id.
        out.writeString(address);
        out.writeInt(type);
        out.writeString(serverVersion);
        out.writeString(serverVersionId);
        out.writeString(blockHistory);
        out.writeInt(blockCount);
        out.writeString(addressUuid);
    }

    public static final Parcelable.Creator<BlackList> CREATOR = new Parcelable.Creator<BlackList>() {
        public BlackList createFromParcel(Parcel source) {
            return new BlackList(source);
        }

        public BlackList[] newArray(int size) {
            return new BlackList[size];
        }
    };

    /**
     * Sets mBaseUri as the public constructor does, so save on a copy rebuilt from a Parcel still
     * targets the blacklist table.
     */
    protected BlackList(Parcel in) {
        mBaseUri = contentUri;
        this.address = in.readString();
        this.type = in.readInt();
        this.serverVersion = in.readString();
        this.serverVersionId = in.readString();
        this.blockHistory = in.readString();
        this.blockCount = in.readInt();
        this.addressUuid = in.readString();
    }

}
