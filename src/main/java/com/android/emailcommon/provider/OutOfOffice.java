/*
 * Holds one account's out-of-office settings and moves them between an object, provider rows,
 * cursors and Parcels. Instances come from the Builder, from restore on a cursor read with
 * CONTENT_PROJECTION, or from a Parcel, and each of these paths sets mBaseUri to CONTENT_URI.
 * toContentValues and restore share the same column names, and writeToParcel and the Parcel
 * constructor share one field order. saveOrUpdateForAccount either inserts the row and links the
 * account to it in one batch, or updates a row already saved.
 */
package com.android.emailcommon.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;

import java.util.ArrayList;

/**
 * OutOfOffice contains the information expected to be able to provide a reply to emails in
 * the event of an out of office message.
 *
 */
public class OutOfOffice extends EmailContent implements BaseEmailContent.OutOfOfficeColumns,
        Parcelable {

    /**
     * Stored by ordinal in both the database column and the Parcel, so reordering or inserting
     * constants changes the meaning of values already stored.
     */
    public enum Status {
        STATUS_OFF,
        STATUS_ON_1,
        STATUS_ON_2,
    }

    public static final String TABLE_NAME = "OutOfOffice";

    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/outofoffice");

    public static final Uri ACCOUNT_ID_URI = Uri.parse(EmailContent.CONTENT_URI
            + "/outofoffice/account");

    /**
     * OutOfOffice Status.
     */
    private Status mStatus;

    /**
     * The date and time the OutOfOffice sequence is supposed to start.
     */
    private String mStartDate;

    /**
     * The date and time the OutOfOffice sequence is supposed to end.
     */
    private String mEndDate;

    /**
     * A message to be used by the server to respond to messages originating from the host domain.
     */
    private String mReplyMessageForInternal;
    /**
     * A message to be used by the server to respond to messages originating from external domain.
     */

    private String mReplyMessageForExternal;

    /**
     * Whether or not to reply to messages originating from external domain that are
     * in the Contact list.
     */
    private boolean mReplyToExternalKnownContacts;

    /**
     * Whether or not to reply to messages originating from external domain that might not
     * exist in your Contact list.
     */
    private boolean mReplyToExternalUnknownContacts;

    /**
     * The column order here fixes the index constants below, and restore reads by those indices,
     * so both must change together.
     */
    public static final String[] CONTENT_PROJECTION = {
            "_id",
            "outOfOfficeStatus",
            "outOfOfficeStartDate",
            "outOfOfficeEndDate",
            "outOfOfficeInternalMessage",
            "outOfOfficeExternalMessage",
            "outOfOfficeExternalKnown",
            "outOfOfficeExternalUnknown"
    };

    private static final int CONTENT_ID_COLUMN = 0;
    private static final int CONTENT_OUT_OF_OFFICE_STATUS_COLUMN = 1;
    private static final int CONTENT_OUT_OF_OFFICE_START_DATE_COLUMN = 2;
    private static final int CONTENT_OUT_OF_OFFICE_END_DATE_COLUMN = 3;
    private static final int CONTENT_OUT_OF_OFFICE_MESSAGE_COLUMN = 4;
    private static final int CONTENT_OUT_OF_OFFICE_MESSAGE_FOR_EXTERNAL_COLUMN = 5;
    private static final int CONTENT_SEND_TO_EXTERNAL_KNOWN_COLUMN = 6;
    private static final int CONTENT_SEND_TO_EXTERNAL_UNKNOWN_COLUMN = 7;

    public static final String TAG = "OutOfOffice";

    /**
     * All fields keep Java defaults here, so restore or another path must set mStatus before
     * toContentValues or writeToParcel, which both call mStatus.ordinal().
     */
    public OutOfOffice() {
    }

    public boolean shouldReplyToExternalKnownContacts() {
        return mReplyToExternalKnownContacts;
    }

    public boolean shouldReplyToExternalUnknownContacts() {
        return mReplyToExternalUnknownContacts;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getReplyMessageForInternal() {
        return mReplyMessageForInternal;
    }

    public String getmReplyMessageForExternal() {
        return mReplyMessageForExternal;
    }

    /**
     * Copies every Builder field. mId is not assigned here, and saveOrUpdateForAccount inserts a
     * new row only while mId is 0.
     */
    private OutOfOffice(Builder builder) {
        mBaseUri = CONTENT_URI;
        mStatus = builder.mStatus;
        mStartDate = builder.mStartDate;
        mEndDate = builder.mEndDate;
        mReplyMessageForExternal = builder.mReplyMessageForExternal;
        mReplyMessageForInternal = builder.mReplyMessageForInternal;
        mReplyToExternalKnownContacts = builder.mReplyToExternalKnownContacts;
        mReplyToExternalUnknownContacts = builder.mReplyToExternalUnknownContacts;
    }

    /**
     * Required by the Parcelable contract to recreate instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<OutOfOffice> CREATOR
    = new Parcelable.Creator<OutOfOffice>() {
        @Override
        public OutOfOffice createFromParcel(Parcel in) {
            return new OutOfOffice(in);
        }

        @Override
        public OutOfOffice[] newArray(int size) {
            return new OutOfOffice[size];
        }
    };

    /**
     * Create from a parcel.
     */
    private OutOfOffice(Parcel in) {
        // Reads in exactly the order writeToParcel writes: id, status ordinal, four strings, then
        // two ints for the flags.
        mBaseUri = CONTENT_URI;
        mId = in.readLong();
        // An ordinal outside 0 to 2 makes the values() indexing throw
        // ArrayIndexOutOfBoundsException.
        mStatus = Status.values()[in.readInt()];
        mStartDate = in.readString();
        mEndDate = in.readString();
        mReplyMessageForInternal = in.readString();
        mReplyMessageForExternal = in.readString();
        // Only 1 maps to true, matching the 1/0 encoding writeToParcel uses.
        mReplyToExternalKnownContacts = (in.readInt() == 1);
        mReplyToExternalUnknownContacts = (in.readInt() == 1);
    }

    @Override
    public ContentValues toContentValues() {
        // The _id column is not put, so on insert the row id comes from the provider.
        ContentValues values = new ContentValues();
        // Status is written as its ordinal, for example STATUS_ON_1 becomes 1, and restore maps it
        // back through Status.values().
        values.put("outOfOfficeStatus", mStatus.ordinal());
        values.put("outOfOfficeStartDate", mStartDate);
        values.put("outOfOfficeEndDate", mEndDate);
        values.put("outOfOfficeInternalMessage", mReplyMessageForInternal);
        values.put("outOfOfficeExternalMessage", mReplyMessageForExternal);
        // Booleans are put as Boolean values, and restore reads these columns back with getInt,
        // treating only 1 as true.
        values.put("outOfOfficeExternalKnown", mReplyToExternalKnownContacts);
        values.put("outOfOfficeExternalUnknown", mReplyToExternalUnknownContacts);
        return values;
    }

    /**
     * Delegates to the shared EmailContent loader with this class's URI and projection. What it
     * returns for a missing id depends on that helper.
     */
    public static OutOfOffice restoreOofWithId(Context context, long id) {
        return EmailContent.restoreContentWithId(context, OutOfOffice.class,
                CONTENT_URI, CONTENT_PROJECTION, id);
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        // Uses the same ordinal mapping as the Parcel path, so a stored value outside 0 to 2
        // throws.
        mStatus = Status.values()[cursor.getInt(CONTENT_OUT_OF_OFFICE_STATUS_COLUMN)];
        mStartDate = cursor.getString(CONTENT_OUT_OF_OFFICE_START_DATE_COLUMN);
        mEndDate = cursor.getString(CONTENT_OUT_OF_OFFICE_END_DATE_COLUMN);
        mReplyMessageForInternal = cursor.getString(CONTENT_OUT_OF_OFFICE_MESSAGE_COLUMN);
        mReplyMessageForExternal
                = cursor.getString(CONTENT_OUT_OF_OFFICE_MESSAGE_FOR_EXTERNAL_COLUMN);
        // Any integer other than 1, including 0, yields false.
        mReplyToExternalKnownContacts
                = (cursor.getInt(CONTENT_SEND_TO_EXTERNAL_KNOWN_COLUMN) == 1 ? true : false);
        mReplyToExternalUnknownContacts
                = (cursor.getInt(CONTENT_SEND_TO_EXTERNAL_UNKNOWN_COLUMN) == 1 ? true : false);
     }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mStatus.ordinal());
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeString(mReplyMessageForInternal);
        dest.writeString(mReplyMessageForExternal);
        // Booleans are encoded as 1 or 0 ints to match the Parcel constructor.
        dest.writeInt((mReplyToExternalKnownContacts == true) ? 1 : 0);
        dest.writeInt((mReplyToExternalUnknownContacts == true) ? 1 : 0);
    }

    public Uri getBaseUri() {
        return mBaseUri;
    }

    /**
     * Fields left unset keep defaults of empty strings and false, so a built object holds null
     * only where a setter was passed null.
     */
    public static class Builder {
        private Status mStatus = Status.STATUS_OFF;
        private String mStartDate = "";
        private String mEndDate = "";
        private String mReplyMessageForInternal = "";
        private String mReplyMessageForExternal = "";
        private boolean mReplyToExternalKnownContacts = false;
        private boolean mReplyToExternalUnknownContacts = false;

        /**
         * Status is the only required value, so it is taken here rather than through a setter, and
         * the STATUS_OFF default above is always replaced.
         */
        public Builder(Status status) {
            mStatus = status;
        }

        public Builder setStartDate(String sDate) {
            mStartDate = sDate;
            return this;
        }

        public Builder setEndDate(String eDate) {
            mEndDate = eDate;
            return this;
        }

        public Builder setReplyMessageForInternal(String replyInternal) {
            mReplyMessageForInternal = replyInternal;
            return this;
        }

        public Builder setReplyMessageForExternal(String replyExternal) {
            mReplyMessageForExternal = replyExternal;
            return this;
        }

        public Builder setReplyToKnownContacts(boolean replyToExternalKnown) {
            mReplyToExternalKnownContacts = replyToExternalKnown;
            return this;
        }

        public Builder setReplyToExternalUnknownContacts(boolean replyToExternalUnknown) {
            mReplyToExternalUnknownContacts = replyToExternalUnknown;
            return this;
        }

        /**
         * Each call makes a new OutOfOffice from the current builder values, so one Builder can
         * produce several instances.
         */
        public OutOfOffice build() {
            return new OutOfOffice(this);
        }
    }

    /**
     * Saves this OutOfOffice into the provider.  A new entry is inserted and linked to the
     * account in one batch; an existing entry is updated.
     */
    public void saveOrUpdateForAccount(Context context, Account account) {
        // An mId of 0 means the row has not been saved yet. Otherwise only the existing row is
        // updated, and the account link is left unchanged.
        if (mId == 0) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newInsert(OutOfOffice.CONTENT_URI)
                        .withValues(toContentValues())
                        .build());
                // The back reference copies the id produced by operation 0, the insert, into the
                // account's outOfOfficeKey column, so both writes go through one applyBatch call.
                ops.add(ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(Account.CONTENT_URI, account.mId))
                        .withValueBackReference("outOfOfficeKey", 0)
                        .build());
                ContentProviderResult[] results = context.getContentResolver().applyBatch(
                        "com.android.email.provider", ops);
                // results[0] belongs to the insert, whose returned uri ends with the new row id.
                // For example, a uri ending in /42 sets mId to 42.
                mId = ContentUris.parseId(results[0].uri);
            } catch (RemoteException e) {
                Logging.exception(TAG, e, "Caught RemoteException in OutOfOffice saveOrUpdateForAccount");
            } catch (OperationApplicationException e) {
                Logging.exception(TAG, e, "Caught OperationApplicationException in OutOfOffice saveOrUpdateForAccount");
            }
        } else {
            // Passes the full set of columns from toContentValues to the inherited update for this
            // existing row.
            update(context, toContentValues());
        }
    }

}
