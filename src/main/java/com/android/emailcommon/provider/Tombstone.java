package com.android.emailcommon.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.base.Objects;

/**
 * Tombstone. The tombstone table contains the UIDs of deleted messages along with a timestamp.
 */
public final class Tombstone {

    public static final String TABLE_NAME = "Tombstone";

    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/tombstone");

    /**
     * Order must match CONTENT_UID_COLUMN and CONTENT_TIMESTAMP_COLUMN.
     */
    public static final String[] CONTENT_PROJECTION = {TombstoneColumns.UID,
            TombstoneColumns.TIMESTAMP,
    };

    public static final int CONTENT_UID_COLUMN = 0;
    public static final int CONTENT_TIMESTAMP_COLUMN = 1;


    public String mUid;
    public long mTimestamp;

    /**
     * Creates an in-memory representation for a table entry.
     * @param uid The UID of the deleted message.
     * @param timestamp The timestamp of the entry.
     */
    public Tombstone(String uid, long timestamp) {
        mUid = uid;
        mTimestamp = timestamp;
    }

    /**
     * Gets an in-memory representation for a table entry given its UID.
     * @param resolver The {@link ContentResolver} to use for this operation.
     * @param uid The UID of the table entry to query.
     * @return Returns the row entry or {@code null} if one does not exist.
     */
    public static Tombstone getTombstone(ContentResolver resolver, String uid) {
        // Each call builds its own selection argument array for the query.
        final String[] selectionArgs = new String[] {uid};
        Tombstone tombstone = null;
        Cursor cursor = resolver.query(CONTENT_URI, CONTENT_PROJECTION, "uid=?", selectionArgs,
                null /* sort order */);
        if (cursor != null) {
            try {
                // Only the first matching row is used, and any others are ignored.
                if (cursor.moveToNext()) {
                    tombstone = new Tombstone(cursor.getString(CONTENT_UID_COLUMN),
                            cursor.getLong(CONTENT_TIMESTAMP_COLUMN));
                }
            } finally {
                cursor.close();
            }
        }

        // This is null when the query returns no cursor or no matching row.
        return tombstone;
    }

    public Uri save(ContentResolver resolver) {
        ContentValues cv = new ContentValues();
        cv.put(TombstoneColumns.UID, mUid);
        cv.put(TombstoneColumns.TIMESTAMP, mTimestamp);
        return resolver.insert(CONTENT_URI, cv);
    }

    @Override
    public String toString() {
        return mUid;
    }

    @Override
    public boolean equals(Object objectThat) {
        if (this == objectThat) return true;
        if (!(objectThat instanceof Tombstone)) return false;

        Tombstone that = (Tombstone) objectThat;
        // Equality and hashCode depend on the uid only, so entries with the same uid but different
        // timestamps compare as equal.
        return mUid.equals(that.mUid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mUid);
    }

    public interface TombstoneColumns {
        /** The UID of the deleted message. */
        public static final String UID = "uid";

        /** The timestamp of the deletion. */
        public static final String TIMESTAMP = "timestamp";
    }
}
