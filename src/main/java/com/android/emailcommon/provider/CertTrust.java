/*
 * Holds one trusted-certificate row, identified only by its serial number, and moves it between a
 * database cursor, ContentValues and a Parcel. Every construction path and restore set mBaseUri to
 * the certtrust URI under the EmailContent base, so a restored or unparcelled object points at the
 * same table as a new one. Equality and hashing use only the serial number and ignore the row id.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class CertTrust extends EmailContent implements Parcelable, EmailContent.CertTrustColumns  {

    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/certtrust");
    public String mSerialNumber;

    public CertTrust() {
        mBaseUri = CONTENT_URI;
    }

    /**
     * Returns the proper notification Uri for this item.
     */
    protected Uri getContentNotificationUri() {
        return CONTENT_URI;
    }

    /**
     * Two trusted certificates are equal when their serial numbers match.
     * @param other
     * @return
     */
    @Override
    public boolean equals(Object other) {
        // TextUtils.equals treats two null serial numbers as equal, so two objects without serials
        // compare equal; mId is never compared.
        if (!(other instanceof CertTrust)) {
            return false;
        }

        CertTrust otherPolicy = (CertTrust) other;
        if (!TextUtils.equals(mSerialNumber, otherPolicy.mSerialNumber)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a content projection (map) suitable for generating a CertTrust object
     */
    protected static final String[] CONTENT_PROJECTION = {
        "_id",
        "serialNumber"
    };

    /**
     * Override of hashCode() in EmailContent
     */
    @Override
    public int hashCode() {
        // Kept consistent with equals: a null serial hashes to 0, the same value as every other
        // null-serial object.
        if (mSerialNumber != null)
            return mSerialNumber.hashCode();
        else
            return 0;
    }

    /**
     * Restore a CertTrust from the database cursor
     * @param cursor
     */
    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        // Column indexes 0 and 1 follow the order of CONTENT_PROJECTION, so a cursor built from
        // another projection would read the wrong columns.
        mId = cursor.getLong(0);
        mSerialNumber = cursor.getString(1);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", mId);
        values.put("serialNumber", mSerialNumber);
        return values;
    }

    @Override
    public String toString() {
        return "SerialNumber:" + mSerialNumber;
    }


    @Override
     public int describeContents() {
       return 0;
    }

    @Override
     public void writeToParcel(Parcel dest, int flags) {
       // Write order must match the CertTrust(Parcel) constructor, which reads the id first and
       // then the serial.
       dest.writeLong(mId);
       dest.writeString(mSerialNumber);
    }

    public static final Parcelable.Creator<CertTrust> CREATOR
            = new Parcelable.Creator<CertTrust>() {
        @Override
        public CertTrust createFromParcel(Parcel in) {
            return new CertTrust(in);
        }

        @Override
        public CertTrust[] newArray(int size) {
            return new CertTrust[size];
        }
    };

    public CertTrust(Parcel in) {
        mBaseUri = CONTENT_URI;
        mId = in.readLong();
        mSerialNumber=in.readString();
    }
}
