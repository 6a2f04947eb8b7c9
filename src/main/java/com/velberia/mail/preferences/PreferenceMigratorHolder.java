/*
 * Holds one static migrator factory: setPreferenceMigratorCreator must be called first, since
 * createPreferenceMigrator invokes the stored creator directly, and a later set replaces the
 * earlier one.
 */
package com.velberia.mail.preferences;

public class PreferenceMigratorHolder {
    private static PreferenceMigratorCreator sCreator;
    public interface PreferenceMigratorCreator {
        BasePreferenceMigrator createPreferenceMigrator();
    }
    public static void setPreferenceMigratorCreator(PreferenceMigratorCreator mCreator) {
        sCreator = mCreator;
    }
    public static BasePreferenceMigrator createPreferenceMigrator() {
        return sCreator.createPreferenceMigrator();
    }
}
