// Stand-in for the activation trigger of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry):
// keeps the SIM's subscriber id and the activated account's credentials in the app's preferences. The carrier's
// activation service is not there: starting an activation is recorded, and no message is sent to it.
package cn.evledex.automail.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivationTrigger {
    static final String PREFS = "automail_sdk";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_STARTED = "activation_started";

    private static ActivationTrigger instance;

    public static synchronized ActivationTrigger getInstance() {
        if (instance == null) {
            instance = new ActivationTrigger();
        }
        return instance;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getLocalImsi(Context context) {
        return prefs(context).getString(KEY_IMSI, null);
    }

    public void saveImsi(Context context, String imsi) {
        prefs(context).edit().putString(KEY_IMSI, imsi).apply();
    }

    public void saveCredentials(Context context, String account, String password, String msisdn) {
        prefs(context).edit().putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password)
                .putString(KEY_MSISDN, msisdn).apply();
    }

    /** The activated account's address, empty before an activation or after a SIM change. */
    public String getAccount(Context context) {
        return prefs(context).getString(KEY_ACCOUNT, "");
    }

    public void startActivation(Context context) {
        prefs(context).edit().putLong(KEY_STARTED, System.currentTimeMillis()).apply();
    }
}
