/*
 * Holds one sync delivery metric row for an account and converts it to and from the provider's
 * DMetrics table. A caller builds an instance with the account id and timestamp, assigns the other
 * public fields, then calls save, which inserts toContentValues at CONTENT_URI. restore refills an
 * instance from a cursor whose columns follow CONTENT_PROJECTION, and toString gives a short
 * colon-separated summary.
 */
package com.android.emailcommon.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Sync delivery metrics recorded for an account.
 */
public final class DMetrics extends EmailContent  {

    public static final  String TABLE_NAME = "DMetrics";
    /**
     * Appends /dmetrics to EmailContent.CONTENT_URI; save, the constructor and restore all use
     * this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/dmetrics");
    /**
     * Nine names in the order of the CONTENT_*_COLUMN indices below. restore reads purely by
     * position, so the array and the indices must change together.
     */
    public static final String[] CONTENT_PROJECTION =
        { DMetricsColumns.ID, DMetricsColumns.ACCOUNT_ID,
    			DMetricsColumns.TIMESTAMP, DMetricsColumns.PROTOCOL,
    			DMetricsColumns.SYNC_INTERVAL, DMetricsColumns.NETWORK,
    			DMetricsColumns.DELAY, DMetricsColumns.NETWORK_DELAY,
    			DMetricsColumns.SLA_FAILED};

    // Indices into CONTENT_PROJECTION
    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_ACCOUNT_ID_COLUMN = 1;
    public static final int CONTENT_TIMESTAMP_COLUMN = 2;
    public static final int CONTENT_PROTOCOL_COLUMN = 3;
    public static final int CONTENT_SYNC_INTERVAL_COLUMN = 4;
    public static final int CONTENT_NETWORK_COLUMN = 5;
    public static final int CONTENT_DELAY_COLUMN = 6;
    public static final int CONTENT_NETWORK_DELAY_COLUMN = 7;
    public static final int CONTENT_SLA_FAILED_COLUMN = 8;

    public interface DMetricsColumns {
        public static final String ID = "_id";
        public static final String ACCOUNT_ID = "accountId";
        public static final String TIMESTAMP = "timeStamp";
        public static final String PROTOCOL = "protocol";
        public static final String SYNC_INTERVAL = "syncInterval";
        public static final String NETWORK = "network";
        public static final String DELAY = "delay";
        public static final String NETWORK_DELAY = "networkDelay";
        public static final String SLA_FAILED = "SLAFailed";
    	}
    	
    /**
     * Public, mutable fields. Only mAccountId and mTimeStamp are set by the constructor, so the
     * strings start as null and the ints as 0 until assigned.
     */
    public long mAccountId;
    public long mTimeStamp;
    public String mProtocol;
    public int mSyncInterval;
    public String mNetwork;
    public int mDelay;
    public int mNetworkDelay;
    public int mSLAFailed;

    public DMetrics(long accountId, long timeStamp) {
    		// Ties the instance to the DMetrics table URI, the same value that restore sets.
    		mBaseUri = CONTENT_URI;
    		mAccountId = accountId;
    		mTimeStamp = timeStamp;
    }

    public Uri save(ContentResolver resolver) {
        // Inserts a new row on every call, so calling save twice stores two rows. The returned URI
        // is not written back into this object.
        return resolver.insert(CONTENT_URI, toContentValues());
    }

    @Override
    public String toString() {
    		// For example, account 3, protocol "eas", interval 15, network "wifi", delay 120 and
    		// mSLAFailed 1 give 3:eas:15:wifi:120:Delayed. Any mSLAFailed of 0 or less prints OK,
    		// a null string prints null, and mTimeStamp and mNetworkDelay are left out.
    		StringBuilder sb = new StringBuilder();
    		sb.append("" + mAccountId);
    		sb.append(":" + mProtocol);
    		sb.append(":" + mSyncInterval);
    		sb.append(":" + mNetwork);
    		sb.append(":" + mDelay);
    		sb.append(":" + (mSLAFailed > 0 ? "Delayed" : "OK"));
    		return sb.toString();
    }

    @Override
    public ContentValues toContentValues() {
        // The _id column is left out, so the provider assigns the row id on insert.
        ContentValues values = new ContentValues();
        values.put(DMetricsColumns.ACCOUNT_ID, mAccountId);
        values.put(DMetricsColumns.TIMESTAMP, mTimeStamp);
        values.put(DMetricsColumns.PROTOCOL, mProtocol);
        values.put(DMetricsColumns.SYNC_INTERVAL, mSyncInterval);
        values.put(DMetricsColumns.NETWORK, mNetwork);
        values.put(DMetricsColumns.DELAY, mDelay);
        values.put(DMetricsColumns.NETWORK_DELAY, mNetworkDelay);
        values.put(DMetricsColumns.SLA_FAILED, mSLAFailed);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
    	// Resets mBaseUri as the constructor does, then copies every column, including _id into
    	// mId. Values are taken by index, so the cursor must come from a query using
    	// CONTENT_PROJECTION.
    	mBaseUri = CONTENT_URI;
    	mId = cursor.getLong(CONTENT_ID_COLUMN);
    	mAccountId = cursor.getLong(CONTENT_ACCOUNT_ID_COLUMN);
    	mTimeStamp = cursor.getLong(CONTENT_TIMESTAMP_COLUMN);
    	mProtocol = cursor.getString(CONTENT_PROTOCOL_COLUMN);
    	mSyncInterval = cursor.getInt(CONTENT_SYNC_INTERVAL_COLUMN);
    	mNetwork = cursor.getString(CONTENT_NETWORK_COLUMN);
    	mDelay = cursor.getInt(CONTENT_DELAY_COLUMN);
    	mNetworkDelay = cursor.getInt(CONTENT_NETWORK_DELAY_COLUMN);
    	mSLAFailed = cursor.getInt(CONTENT_SLA_FAILED_COLUMN);
    }
}
