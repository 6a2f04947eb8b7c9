package com.android.email.provider;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Keeps the accounts' backup current: after an account is added, changed, restored or deleted,
 * the backup manager is told that the data changed, so that the backup agent (EmailBackupAgent)
 * writes the account list again at its next backup pass.
 */
public class AccountBackupRestore {

    public static void backup(Context context) {
        new BackupManager(context).dataChanged();
    }

    /** The name the Sync&Connect and protocol adapters use for {@link #backup}. */
    public static void backupAccounts(Context context) {
        backup(context);
    }
}
