// Stand-in for the mail-activation SDK's network checks (cn.evledex.automail, served by no registry), on the platform's
// ConnectivityManager, TelephonyManager and airplane-mode setting.
package cn.evledex.automail.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

public final class NetworkUtil {
    /** The operator codes (MCC and MNC) of the carrier whose mail the SDK activates. */
    private static final List<String> CARRIER_OPERATORS = Arrays.asList("46000", "46002", "46004", "46007", "46008", "46020");

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A ready SIM of the carrier, outside airplane mode. */
    public static boolean isSimAvailable(Context context) {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            return false;
        }
        String operator = SimUtil.getInstance(context).getSimOperator();
        return operator != null && CARRIER_OPERATORS.contains(operator);
    }
}
