/*
 * Holds one row of the BackupAccount table: an email address, a timestamp and a serialized value,
 * all fixed at construction. The column constants give the positions and names for that table
 * under CONTENT_URI. Metadata carries the address and timestamp without the value.
 */
package com.android.emailcommon.provider;

import android.net.Uri;

import com.amazon.pim.logging.Logging;

public class BackupAccount {
    /**
     * For these indices to match a cursor, its projection must list the address, timestamp and
     * value columns in that order.
     */
    public static final int CONTENT_EMAIL_ADDRESS_COLUMN = 0;
    public static final int CONTENT_TIMESTAMP_COLUMN = 1;
    public static final int CONTENT_VALUE_COLUMN = 2;
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/backupaccount");
    private static final String TAG = BackupAccount.class.getSimpleName();
    public static final String TABLE_NAME = "BackupAccount";
    private final String mEmailAddress;
    private final long mTimestamp;
    private final String mValue;

    public interface BackupAccountColumns {
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String TIMESTAMP = "timestamp";
        public static final String VALUE = "value";
    }

    /**
     * Carries only the address and timestamp, leaving out the value.
     */
    public static class Metadata {
        private final String mEmailAddress;
        private final long mTimestamp;

        public Metadata(String emailAddress, long timestamp) {
            this.mEmailAddress = emailAddress;
            this.mTimestamp = timestamp;
        }

        public String getEmailAddress() {
            return this.mEmailAddress;
        }

        public long getTimestamp() {
            return this.mTimestamp;
        }
    }

    /**
     * Each construction makes three log calls; the address and value are replaced by "[redacted]",
     * so only the timestamp reaches the log.
     */
    public BackupAccount(String emailAddress, long timestamp, String value) {
        this.mEmailAddress = emailAddress;
        this.mTimestamp = timestamp;
        this.mValue = value;
        Logging.log(TAG, new String[]{"Created serialized account email address: " + "[redacted]"});
        Logging.log(TAG, new String[]{"Created serialized account timestamp: " + this.mTimestamp});
        Logging.log(TAG, new String[]{"Created serialized account value: " + "[redacted]"});
    }

    public String getEmailAddress() {
        return this.mEmailAddress;
    }

    public long getTimestamp() {
        return this.mTimestamp;
    }

    public String getValue() {
        return this.mValue;
    }
}
