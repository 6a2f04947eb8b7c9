/*
 * Backup agent that registers one EmailBackupHelper under the key "email" when it is created.
 */
package com.android.email;

import android.app.backup.BackupAgentHelper;

import com.android.email.backup.EmailBackupHelper;

public class RevisedEmailBackupAgent extends BackupAgentHelper {
    private static final String EMAIL_BACKUP_KEY = "email";

   @Override
   public void onCreate() {
        addHelper(EMAIL_BACKUP_KEY, new EmailBackupHelper(this));
    }
}
