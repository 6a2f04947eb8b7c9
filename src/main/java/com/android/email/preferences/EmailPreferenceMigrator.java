package com.android.email.preferences;

import android.content.Context;

import com.velberia.mail.preferences.BasePreferenceMigrator;

/**
 * Brings the settings of an older version of the program into MailPrefs.
 */
public class EmailPreferenceMigrator extends BasePreferenceMigrator {

    @Override
    protected void migrate(Context context, int oldVersion, int newVersion) {
    }
}
