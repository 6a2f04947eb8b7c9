/*
 * Exposes a static migration flag, read under the class lock.
 */
package com.android.emailcommon.utility;

public class MigrationUtils {
    private static boolean migrated;

    public static synchronized boolean isMigrated() {
        return migrated;
    }
}
