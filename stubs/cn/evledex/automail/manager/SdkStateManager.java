// Stand-in for the state of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry): whether the
// user granted what the activation needs, as the preparing screen last reported it.
package cn.evledex.automail.manager;

import android.content.Context;

public class SdkStateManager {
    private static final String KEY_PERMISSION = "permission_granted";

    private static SdkStateManager instance;

    public static synchronized SdkStateManager getInstance() {
        if (instance == null) {
            instance = new SdkStateManager();
        }
        return instance;
    }

    public void setPermissionResult(Context context, boolean granted) {
        ActivationTrigger.prefs(context).edit().putBoolean(KEY_PERMISSION, granted).apply();
    }

    /** Ready unless the user refused a permission the last time. */
    public boolean isReady(Context context) {
        return ActivationTrigger.prefs(context).getBoolean(KEY_PERMISSION, true);
    }
}
