package com.android.email.backup;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.pim.backup.BackupDataUtils;
import com.android.email.Preferences;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BackupAccount;
import com.android.emailcommon.provider.BackupAccount.Metadata;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backup functionality for the {@link BackupAccount} entity.
 */
public class BackupAccountUtils {

    private static final String EMAIL_ADDRESS_SELECTION = "emailAddress = ?";

    /** Columns returned in complete backup account query. */
    private static final String[] CONTENT_PROJECTION = {
        "emailAddress",
        "timestamp",
        "value",
    };

    /** Columns returned in backup account metadata query. */
    private static final String[] METADATA_PROJECTION = {
        "emailAddress",
        "timestamp",
    };

    private static BackupAccount create(String emailAddress, String value) {
        // The timestamp comes from inside the serialized value, which is the original backup time,
        // not the restore time. It is 0 when the value cannot be read.
        long timestamp = BackupAccountParser.deserializeAccountTimestamp(value);
        return new BackupAccount(emailAddress, timestamp, value);
    }

    private static BackupAccount create(Context context, Cursor c) {
        BackupAccount outValue = null;

        // Reads column 0 of the current row as the account id.
        long accountId = c.getLong(0);
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account != null) {
            String emailAddress = account.getEmailAddress();
            // Stamped with the current time, so every saved entry carries the time of this backup.
            long timestamp = System.currentTimeMillis();
            String value = BackupAccountParser.serializeAccount(context, account, timestamp);
            outValue = new BackupAccount(emailAddress, timestamp, value);
        }

        // Null when no account with that id exists anymore.
        return outValue;
    }

    private static BackupAccount create(Cursor c) {
        String emailAddress = c.getString(0);
        long timestamp = c.getLong(1);
        String value = c.getString(2);
        return new BackupAccount(emailAddress, timestamp, value);
    }

    /**
     * Creates a new {@link DeserializedBackupAccount} instance from the given {@link BackupAccount}.
     *
     * @param backupAccount The {@link BackupAccount} instance to read values from.
     * @return An instance of {@link DeserializedBackupAccount} or {@code null} if the backup data
     *     is corrupt or in an unrecognizable version.
     */
    public static DeserializedBackupAccount createAccount(BackupAccount backupAccount) {
        return BackupAccountParser.deserializeAccount(backupAccount.getValue());
    }

    private static BackupAccount get(ContentResolver contentResolver,
            String emailAddress) {
        BackupAccount outValue = null;

        Cursor c = null;
        try {
            c = contentResolver.query(BackupAccount.CONTENT_URI, CONTENT_PROJECTION,
                    EMAIL_ADDRESS_SELECTION, new String[] { emailAddress }, null);
            // Only the first matching row is used if an address has several.
            if (c != null && c.moveToFirst()) {
                outValue = create(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return outValue;
    }

    /**
     * Queries the metadata of all backup accounts.
     */
    private static Cursor getAllMetadata(ContentResolver contentResolver) {
        // The caller owns the returned cursor and must close it; it may be null.
        Cursor outValue = contentResolver.query(BackupAccount.CONTENT_URI, METADATA_PROJECTION,
                null, null, null);
        return outValue;
    }

    /**
     * Reads through all {@link Account} instances and stores their values as
     * {@link BackupAccount} information.
     *
     * @param data The {@link BackupDataOutput} instance to write to.
     * @param context The {@link Context} to read the values from.
     * @param key The key to use to write to {@code data}.
     */
    public static void saveAll(BackupDataOutput data, Context context, String key) {
        Map<String, String> values = new HashMap<String, String>();

        // Query all accounts and save
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    Account.CONTENT_URI, Account.ID_PROJECTION,
                    null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    BackupAccount backupAccount = create(context, c);
                    if (backupAccount == null) {
                        continue;
                    }
                    // Keyed by email address, so a second account with the same address replaces
                    // the first.
                    values.put(backupAccount.getEmailAddress(), backupAccount.getValue());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Store all values on backup
        String input = BackupAccountParser.serializeValues(values);
        // The whole map is stored as one JSON string under a single backup key.
        BackupDataUtils.put(data, key, input);
    }

    /**
     * Reads through all data (key-value pairs) and restores them as {@link
     * BackupAccount}s.
     *
     * @param data The {@link BackupDataInputStream} instance to read from.
     * @param contentResolver
     * @return Returns the number of restored values.
     */
    public static int saveAll(BackupDataInputStream data,
            ContentResolver contentResolver) {
        int numValuesChanged = 0;

        // Get values from the JSON storage.
        Map<String, String> values = null;
        String input = BackupDataUtils.getAsString(data);
        // A missing or malformed payload restores nothing, and the method returns 0.
        if (input != null) {
            values = BackupAccountParser.deserializeValues(input);
        }
        // Set values in the cache
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                BackupAccount backupAccount = create(entry.getKey(), entry.getValue());
                save(backupAccount, contentResolver);
                // Counts every insert attempt; the Uri returned by save is not checked.
                numValuesChanged++;
            }
        }

        return numValuesChanged;
    }

    /**
     * Saves the given {@link BackupAccount}
     *
     * @param backupAccount The {@link BackupAccount} to save
     * @param contentResolver The {@link ContentResolver} to write to.
     * @return The {@link Uri} of the inserted row.
     */
    private static Uri save(BackupAccount backupAccount, ContentResolver contentResolver) {
        ContentValues cv = new ContentValues();
        cv.put("emailAddress", backupAccount.getEmailAddress());
        cv.put("timestamp", backupAccount.getTimestamp());
        cv.put("value", backupAccount.getValue());
        // Always an insert. What happens to an existing row with the same address is left to the
        // provider.
        Uri uri = contentResolver.insert(BackupAccount.CONTENT_URI, cv);

        return uri;
    }

    /**
     * Removes all {@link BackupAccount}s from the database.
     *
     * @param contentResolver The {@link ContentResolver} instance to modify.
     * @return Returns the number of rows deleted.
     */
    public static final int deleteAll(ContentResolver contentResolver) {
        // A null selection removes every row.
        final int rowsDeleted = contentResolver.delete(
                BackupAccount.CONTENT_URI, null, null);
        return rowsDeleted;
    }

    /**
     * Sets the preference {@link Preferences#setRestoreAccounts(boolean)}.
     *
     * @param context context used to retrieve the shared preferences instance.
     * @param restore whether or not accounts should be restored
     */
    public static void setShouldRestore(Context context, boolean restore) {
        Preferences prefs = Preferences.getPreferences(context);
        prefs.setRestoreAccounts(restore);
        // Persists the preference change.
        prefs.commit();
    }

    /**
     * Returns the timestamp from which valid backup accounts should be acquired. Backup accounts
     * older than this timestamp should be ignored.
     */
    private static long getStaleTimestamp() {
        Calendar cal = Calendar.getInstance();
        // The cutoff is exactly one calendar year before now.
        cal.add(Calendar.YEAR, -1);
        return cal.getTimeInMillis();
    }

    /**
     * @return true if the given timestamp is newer than {@code staleTimestamp}, false otherwise
     */
    private static boolean isStale(long timestamp, long staleTimestamp) {
        // True only when the timestamp is strictly after the cutoff; a timestamp equal to it is
        // excluded.
        return timestamp > staleTimestamp;
    }

    /**
     * Queries the metadata of the backup accounts that have no matching existing account and
     * are newer than the stale timestamp.
     */
    public static class QueryAllMetadataAsyncTask extends AsyncTask<Void, Void, List<Metadata>> {
        private ContentResolver mContentResolver;

        public QueryAllMetadataAsyncTask(ContentResolver contentResolver) {
            mContentResolver = contentResolver;
        }

        @Override
        protected List<Metadata> doInBackground(Void... params) {
            List<Metadata> outValue = null;
            // Addresses that already have an account are collected first, so their backups can be
            // skipped below.
            Set<String> accountEmailAddresses = new HashSet<String>();

            // Snapshot all existing accounts to do better filtering later
            Cursor c = null;
            try {
                c = mContentResolver.query(Account.CONTENT_URI,
                        Account.EMAIL_ADDRESS_PROJECTION, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String emailAddress = c.getString(0);
                        accountEmailAddresses.add(emailAddress);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Query all accounts from backup
            Cursor metadata = null;
            try {
                metadata = BackupAccountUtils.getAllMetadata(mContentResolver);
                if (metadata != null) {
                    // outValue stays null only if the metadata query returns no cursor. When
                    // nothing matches, the result is an empty list.
                    outValue = new ArrayList<Metadata>();
                    long staleTimestamp = getStaleTimestamp();
                    while (metadata.moveToNext()) {
                        final String emailAddress = metadata.getString(0);
                        final long timestamp = metadata.getLong(1);
                        // Keeps a backup only if its address has no account yet and it falls
                        // inside the last year.
                        if (!accountEmailAddresses.contains(emailAddress)
                                && isStale(timestamp, staleTimestamp)) {
                            outValue.add(new Metadata(emailAddress, timestamp));
                        }
                    }
                }
            } finally {
                if (metadata != null) {
                    metadata.close();
                }
            }

            return outValue;
        }
    }

    /**
     * We need to do the work on a background thread and get it back to the caller on the main
     * thread.
     */
    public static class QueryBackupAccountAsyncTask extends AsyncTask<Void, Void, BackupAccount> {
        private ContentResolver mContentResolver;
        private Metadata mMetadata;

        public QueryBackupAccountAsyncTask(ContentResolver contentResolver, Metadata metadata) {
            mContentResolver = contentResolver;
            mMetadata = metadata;
        }

        @Override
        protected BackupAccount doInBackground(Void... params) {
            // Null when no backup row exists for that address.
            BackupAccount outValue = BackupAccountUtils.get(mContentResolver,
                    mMetadata.getEmailAddress());
            return outValue;
        }
    }

    public static class DeleteBackupAccountsAsyncTask extends AsyncTask<Void, Void, Integer> {
        private ContentResolver mContentResolver;

        public DeleteBackupAccountsAsyncTask(ContentResolver contentResolver) {
            mContentResolver = contentResolver;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns the number of rows deleted.
            return BackupAccountUtils.deleteAll(mContentResolver);
        }
    }
}
