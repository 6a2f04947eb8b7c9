// Stand-in for the push configuration of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry).
// The configuration comes from the carrier's server, which is not there: none was ever received, so the push that starts
// an activation is not allowed.
package cn.evledex.automail.core;

import android.content.Context;

public class IpPushConfig {
    private static final String PREFS = "automail_sdk";
    private static final String KEY_ALLOWED = "ip_push_allowed";

    private static IpPushConfig instance;

    private boolean ipPushAllowed;

    public static synchronized IpPushConfig getInstance() {
        if (instance == null) {
            instance = new IpPushConfig();
        }
        return instance;
    }

    public IpPushConfig load(Context context) {
        ipPushAllowed = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_ALLOWED, false);
        return this;
    }

    public boolean isIpPushAllowed() {
        return ipPushAllowed;
    }
}
