package com.android.email.backup;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.amazon.pim.backup.BackupDataUtils;
import com.amazon.pim.logging.Logging;

/**
 * Backup helper for email accounts and preferences.
 * <p/>
 * Multiple backup entities are managed within this one helper; each entity
 * has a key and is updated using that key without affecting the other
 * entities.
 */
public class EmailBackupHelper implements BackupHelper {
    private static final String TAG = EmailBackupHelper.class.getSimpleName();

    // The keys that this instance of the entity uses to store data
    private static final String ACCOUNTS_KEY = "accounts";
    private static final String PREFERENCES_KEY = "preferences";

    // The Context the Email App is running in
    private Context mContext;

    public EmailBackupHelper(Context context) {
        mContext = context;
    }

    /* (non-Javadoc)
     * @see android.app.backup.BackupHelper#performBackup(android.os.ParcelFileDescriptor, android.app.backup.BackupDataOutput, android.os.ParcelFileDescriptor)
     */
    @Override
    public void performBackup(@SuppressWarnings("unusedparameter") ParcelFileDescriptor oldState,
            BackupDataOutput data, @SuppressWarnings("unusedparameter")
            ParcelFileDescriptor newState) {
        // oldState is never read and writeNewStateDescription records nothing, so every backup
        // writes both entities in full.
        Logging.log(TAG, new String[]{"Backing up email accounts"});

        // Backup Accounts
        BackupAccountUtils.saveAll(data, mContext, ACCOUNTS_KEY);

        // Backup Preferences
        Logging.log(TAG, new String[]{"Backing up email preferences"});
        String preferences = BackupPreferencesParser.serializePreferences(mContext);
        // When serialization failed, no preferences entity is written for this backup.
        if (preferences != null) {
            BackupDataUtils.put(data, PREFERENCES_KEY, preferences);
        }
    }

    /* (non-Javadoc)
     * Restores the backup entity identified by the key of the passed data.
     *
     * @see android.app.backup.BackupHelper#restoreEntity(android.app.backup.BackupDataInputStream)
     */
    @Override
    public void restoreEntity(BackupDataInputStream data) {
        // Entities arrive one key at a time and must match the keys written in performBackup. The
        // accounts branch deletes all existing accounts before saving, so they are gone even when
        // none are saved; the restore flag is true only when more than zero were saved.
        if (TextUtils.equals(data.getKey(), ACCOUNTS_KEY)) {
            Logging.log(TAG, new String[]{"Restoring email accounts"});

            // Remove existing accounts before restoring
            BackupAccountUtils.deleteAll(mContext.getContentResolver());

            // Create accounts
            long saved = BackupAccountUtils.saveAll(data, mContext.getContentResolver());

            // Set to true if accounts were restored
            BackupAccountUtils.setShouldRestore(mContext, (saved > 0));
        } else if (TextUtils.equals(data.getKey(), PREFERENCES_KEY)) {
            Logging.log(TAG, new String[]{"Restoring email preferences"});

            // Restore preferences
            String preferences = BackupDataUtils.getAsString(data);
            // A null payload leaves the current preferences untouched.
            if (preferences != null) {
                BackupPreferencesParser.deserializePreferences(mContext, preferences);
            }
        } else {
            // Restore of something we don't have a key for
            Logging.warn(TAG, new String[]{"Backup key not recognized"});
        }
    }

    /* (non-Javadoc)
     * @see android.app.backup.BackupHelper#writeNewStateDescription(android.os.ParcelFileDescriptor)
     */
    @Override
    public void writeNewStateDescription(@SuppressWarnings("unusedparameter") ParcelFileDescriptor newState) {
    }

}
