/*
 * Keeps one process-wide cache of backup account metadata and runs the background queries that
 * fill it, load a chosen backup and delete all backups. updateCache and restore each start an
 * AsyncTask whose onPostExecute writes the result back and calls the caller's listener, so
 * getAccounts and hasAccounts only see accounts once an update has finished. A newer request
 * cancels the pending task of the same kind. clear cancels both tasks, resets the restore
 * preference and drops the cached state.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.Preferences;
import com.android.email.backup.BackupAccountUtils;
import com.android.email.backup.DeserializedBackupAccount;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BackupAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountRestoreController {

    public static interface OnCacheUpdateListener {
        void onCacheUpdate();
    }

    public static interface OnRestoreListener {
        void onRestore(Account restoredAccount, Account.SyncOptions syncOptions);
    }

    private static AccountRestoreController sInstance;

    private Context mContext;

    /**
     * Only set and read through setPreviousAccount and getPreviousAccount; clear sets it back to
     * null.
     */
    private Account mPreviousAccount;

    private List<BackupAccount.Metadata> mCachedBackupAccounts;

    private BackupAccountUtils.QueryAllMetadataAsyncTask mBackupAccountsMetadataQueryTask;

    private BackupAccountUtils.QueryBackupAccountAsyncTask mBackupAccountQueryTask;

    public static AccountRestoreController getInstance(Context context) {
        if (sInstance == null) {
            // Stores the application context so the shared instance does not keep an activity
            // alive.
            sInstance = new AccountRestoreController(context.getApplicationContext());
        }
        return sInstance;
    }

    public AccountRestoreController(Context context) {
        mContext = context;
    }

    public void updateCache(final OnCacheUpdateListener listener) {
        if (mBackupAccountsMetadataQueryTask != null) {
            // Cancelling stops the older task's onPostExecute from running, so a stale result
            // cannot overwrite the cache or call a listener twice.
            mBackupAccountsMetadataQueryTask.cancel(true);
        }

        mBackupAccountsMetadataQueryTask = new BackupAccountUtils.QueryAllMetadataAsyncTask(
                mContext.getContentResolver()) {
            @Override
            protected void onPostExecute(List<BackupAccount.Metadata> result) {
                // The result is stored as given and may be null; hasAccounts and getAccounts treat
                // null like an empty list.
                mCachedBackupAccounts = result;
                if (listener != null) {
                    listener.onCacheUpdate();
                }
            }
        };
        mBackupAccountsMetadataQueryTask.execute();
    }

    public void restore(final OnRestoreListener listener, BackupAccount.Metadata metadata) {
        if (mBackupAccountQueryTask != null) {
            mBackupAccountQueryTask.cancel(true);
        }

        mBackupAccountQueryTask = new BackupAccountUtils.QueryBackupAccountAsyncTask(
                mContext.getContentResolver(), metadata) {
            @Override
            protected void onPostExecute(BackupAccount result) {
                onLoad(listener, result);
            }
        };
        mBackupAccountQueryTask.execute();
    }

    /**
     * Gives the listener a null account and null sync options when no backup was found or it could
     * not be deserialized, so listeners must check for null.
     */
    private void onLoad(OnRestoreListener listener, BackupAccount backupAccount) {

        Account restoredAccount = null;
        Account.SyncOptions restoredSyncOptions = null;

        if (backupAccount != null) {
            DeserializedBackupAccount account = BackupAccountUtils.createAccount(backupAccount);
            if (account != null) {
                restoredAccount = account.getAccount();
                restoredSyncOptions = account.getSyncOptions();
            }
        }

        if (listener != null) {
            listener.onRestore(restoredAccount, restoredSyncOptions);
        }
    }

    public void clear() {
        setShouldRestore(false);
        mPreviousAccount = null;
        mCachedBackupAccounts = null;

        if (mBackupAccountsMetadataQueryTask != null) {
            mBackupAccountsMetadataQueryTask.cancel(true);
        }
        if (mBackupAccountQueryTask != null) {
            mBackupAccountQueryTask.cancel(true);
        }

        // The delete task starts whether or not the cache was ever loaded.
        new BackupAccountUtils.DeleteBackupAccountsAsyncTask(mContext.getContentResolver())
            .execute();
    }

    public final List<BackupAccount.Metadata> getAccounts() {
        if (hasAccounts(null)) {
            // Returns a copy so callers can change their list without touching the cache; passing
            // null to hasAccounts makes it a plain non-empty check.
            return new ArrayList<BackupAccount.Metadata>(mCachedBackupAccounts);
        } else {
            return new ArrayList<BackupAccount.Metadata>();
        }
    }

    /**
     * Returns whether there are backup accounts except the given account
     * @param exceptionAccount The Account to ignore
     * @return true if any other backup account exists
     */
    public boolean hasAccounts(Account exceptionAccount) {
        boolean hasAccounts = false;

        if (mCachedBackupAccounts != null && !mCachedBackupAccounts.isEmpty()) {
            hasAccounts = true;
        }

        if (hasAccounts && exceptionAccount != null) {
            // Counts down once per entry whose address equals the given account's, compared
            // case-sensitively by TextUtils.equals. With 3 cached entries and 2 matching,
            // finalCount ends at 1 and the result is true.
            int finalCount = mCachedBackupAccounts.size();
            for (BackupAccount.Metadata m: mCachedBackupAccounts) {
                if (TextUtils.equals(exceptionAccount.getEmailAddress(), m.getEmailAddress())) {
                    finalCount--;
                }
            }
            hasAccounts = finalCount > 0;
        }
        return hasAccounts;
    }

    public void setShouldRestore(boolean restore) {
        // Kept in Preferences rather than in a field, so the flag outlives this object.
        Preferences.getPreferences(mContext).setRestoreAccounts(restore);
    }

    public boolean shouldRestore() {
        return Preferences.getPreferences(mContext).getRestoreAccounts();
    }

    public void setPreviousAccount(Account previousAccount) {
        mPreviousAccount = previousAccount;
    }

    public Account getPreviousAccount() {
        return mPreviousAccount;
    }
}
