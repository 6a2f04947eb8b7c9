// Stand-in for the mail-activation SDK's SIM reader (cn.evledex.automail, served by no registry): the SIM's subscriber id
// and operator, from the platform's TelephonyManager (null without the phone-state permission or a SIM).
package cn.evledex.automail.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimUtil {
    private static SimUtil instance;

    private final TelephonyManager telephonyManager;

    private SimUtil(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized SimUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SimUtil(context);
        }
        return instance;
    }

    public String getImsi() {
        try {
            return telephonyManager == null ? null : telephonyManager.getSubscriberId();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }

    /** The SIM's MCC and MNC, such as "46000"; null without a ready SIM. */
    public String getSimOperator() {
        if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return null;
        }
        return telephonyManager.getSimOperator();
    }
}
