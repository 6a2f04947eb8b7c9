/*
 * Holds one account's sync settings row (endpoint ids, flags, account type, two cookies with an
 * expiry, and retry and error bookkeeping) and converts it to and from the provider's storage.
 * restore fills the public fields from a cursor by column position, so the cursor must use
 * CONTENT_PROJECTION. toContentValues writes the same columns by name but leaves out _id.
 * AccountType turns the stored integer type into a label for toString, which prints cookie lengths
 * instead of cookie values.
 */
package com.android.email.syncnconnect;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;

/**
 * SncAccount contains all SnC specific details related to an account.
 */
public class SncAccount extends EmailContent {

    /**
     * Appends "/sncaccount" to the EmailContent base URI; an instance points mBaseUri here both
     * when it is constructed and when it is restored from a cursor.
     */
    public static final Uri CONTENT_URI = Uri.parse(
            EmailContent.CONTENT_URI + "/sncaccount");

    /**
     * The order here is part of the contract with restore, which reads index 0 as _id through
     * index 11 as server_error; moving a column here means changing the matching getter index in
     * restore.
     */
    public static final String[] CONTENT_PROJECTION = {
        "_id",
        "account_key",
        "user_endpoint_id",
        "endpoint_id",
        "flags",
        "type",
        "ycookie",
        "tcookie",
        "cookie_expiry_time",
        "retry_count",
        "last_retry_time",
        "server_error"
    };

    /**
     * Mail account types.
     *
     */
    public static enum AccountType {
        BIG4(0),
        EXCHANGE(1),
        OTHERS(2);

        private final int mValue;

        AccountType(int val) {
            mValue = val;
        }

        /**
         * Switches on the raw stored int rather than on the enum constants, so it accepts any
         * number: 1 gives "exchange", and anything outside 0 to 2, such as 5, gives "unknown".
         */
        public static String getString(int val) {

            String resultStr;

            switch (val) {
                case 0: {
                    resultStr = "big4";
                    break;
                }
                case 1: {
                    resultStr = "exchange";
                    break;
                }
                case 2: {
                    resultStr = "others";
                    break;
                }
                default: {
                    resultStr = "unknown";
                    break;
                }
            }
            return resultStr;
        }
    }

    public long mAccountKey;
    public String mUserEndpointId;
    public String mEndpointId;
    public int mFlags;
    /**
     * Holds the plain int read from the "type" column; toString turns it into a label only through
     * AccountType.getString.
     */
    public int mType;
    public String mYCookie;
    public String mTCookie;
    public String mCookieExpiryTime;
    public int mRetryCount;
    public long mLastRetryTime;
    public String mServerError;

    /**
     * Points a new object at the sncaccount table before any field is set.
     */
    public SncAccount() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public void restore(Cursor cursor) {

        // Reads strictly by position, so a cursor built with any projection other than
        // CONTENT_PROJECTION fills these fields from the wrong columns.
        mId = cursor.getLong(0);
        mBaseUri = CONTENT_URI;
        mAccountKey = cursor.getLong(1);
        mUserEndpointId = cursor.getString(2);
        mEndpointId = cursor.getString(3);
        mFlags =cursor.getInt(4);
        mType =cursor.getInt(5);
        mYCookie = cursor.getString(6);
        mTCookie = cursor.getString(7);
        mCookieExpiryTime = cursor.getString(8);
        mRetryCount = cursor.getInt(9);
        mLastRetryTime =cursor.getLong(10);
        mServerError = cursor.getString(11);
    }

    @Override
    public ContentValues toContentValues() {

        // Only the eleven data columns are put and _id is left out, so mId is not written by this
        // method.
        ContentValues values = new ContentValues();

        values.put("account_key", this.mAccountKey);
        values.put("user_endpoint_id", this.mUserEndpointId);
        values.put("endpoint_id", this.mEndpointId);
        values.put("flags", this.mFlags);
        values.put("type", this.mType);
        values.put("ycookie", this.mYCookie);
        values.put("tcookie", this.mTCookie);
        values.put("cookie_expiry_time", this.mCookieExpiryTime);
        values.put("retry_count", this.mRetryCount);
        values.put("last_retry_time", this.mLastRetryTime);
        values.put("server_error", this.mServerError);

        return values;
    }

    @Override
    public String toString() {

        String string =
               " mAccountKey="            + mAccountKey
             + " mEndpointId="       + mEndpointId
             + " mUserEndpointId=" + mUserEndpointId
             + " mFlags="				+ mFlags
             + " mType="				+ AccountType.getString(mType)
             + "\n mCookieExpiryTime="  + mCookieExpiryTime
             + " mRetryCount= "		+ mRetryCount
             + " mLastRetryTime= "	+ mLastRetryTime
             + "\n mServerError="      + mServerError
            ;

        // Only the cookie lengths are printed, not their values.
        if (mYCookie != null) {
            // A 40-character cookie, for example, appears as "mYCookie=40", and a null cookie adds
            // nothing to the string.
            string += "\n mYCookie=" + mYCookie.length();
        }


        if (mTCookie != null) {
            string += " mTCookie=" + mTCookie.length();
        }

        return string;
    }


}
