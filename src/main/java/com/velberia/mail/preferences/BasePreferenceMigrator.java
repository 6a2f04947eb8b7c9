/*
 * Ensures a subclass's migrate step runs at most once per process, across all subclasses and
 * instances, because the flag is static.
 */
package com.velberia.mail.preferences;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePreferenceMigrator {
    
    private static final AtomicBoolean sMigrationNecessary = new AtomicBoolean(true);
    
    protected abstract void migrate(Context context, int oldVersion, int newVersion);
    
    public final synchronized boolean performMigration(Context context, int oldVersion, int newVersion) {
        // The flag is cleared first, so a migrate that throws is not retried.
        if (sMigrationNecessary.getAndSet(false)) {
            migrate(context, oldVersion, newVersion);
            return true;
        }
        return false;
    }

}
