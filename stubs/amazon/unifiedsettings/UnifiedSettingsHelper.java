// Stand-in for the Amazon device's unified settings registration (amazon.unifiedsettings, served by no registry),
// where an app lists its settings screen in the system settings. This host has no such settings service, so no
// registration succeeds.
package amazon.unifiedsettings;

import android.content.Context;

public class UnifiedSettingsHelper {

    public UnifiedSettingsHelper(Context context) {
    }

    /** Lists the app's settings entry (its title, the action that opens it, its package file): not done here. */
    public boolean registerApp(String entryName, String intentAction, String apkName) {
        return false;
    }
}
