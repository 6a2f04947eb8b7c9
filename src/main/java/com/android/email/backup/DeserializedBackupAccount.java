package com.android.email.backup;

import com.android.emailcommon.provider.Account;

/**
 * DTO to store account objects deserialized from backup data.
 */
public class DeserializedBackupAccount {
    private final Account mAccount;
    /**
     * Not set by the constructor; stays null until setSyncOptions is called, which is why
     * getSyncOptions may return null.
     */
    private Account.SyncOptions mSyncOptions;

    /**
     * Constructor
     * @param account The deserialized account
     */
    public DeserializedBackupAccount(Account account) {
        // The account is fixed for the lifetime of this holder; only the sync options can be set
        // later.
        mAccount = account;
    }

    /**
     * Get account.
     * @see #setSyncOptions(com.android.emailcommon.provider.Account.SyncOptions)
     * @return The deserialized account
     */
    public Account getAccount() {
        return mAccount;
    }

    /**
     * Sync options deserialized from json, kept separately from the account.
     * @param syncOptions {@link com.android.emailcommon.provider.Account.SyncOptions}
     */
    public void setSyncOptions(Account.SyncOptions syncOptions) {
        mSyncOptions = syncOptions;
    }

    /**
     * Get sync options
     * @see #setSyncOptions(com.android.emailcommon.provider.Account.SyncOptions)
     * @return Obtained sync options. Maybe null.
     */
    public Account.SyncOptions getSyncOptions() {
        return mSyncOptions;
    }
}
