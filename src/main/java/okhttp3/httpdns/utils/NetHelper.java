/*
 * Describes the device's network through Android system services: the operator name, a label for
 * the active connection, and whether that connection is usable. Each method catches failures
 * itself and returns a fallback value instead of throwing. getNetworkName prefers specific names
 * and falls back to generic labels.
 */
package okhttp3.httpdns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetHelper {

    public static String getNetworkOperatorName(Context context) {
        String result;
        try {
            // Any failure, such as the service not being available, is logged and gives "none".
            result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

        } catch (Throwable ex) {
            LogUtil.logError("net", "getCarrier", ex);
            result = "none";
        }
        return result;
    }

    /**
     * Returns the Wi-Fi SSID on Wi-Fi, the SIM operator name on other network types, the generic
     * "wifi" or "mobile" when those names are blank, and "unknown" when there is no manager or
     * active network.
     */
    public static String getNetworkName(Context context) {
        String connectionType = "unknown";
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return connectionType;
            }

            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                return connectionType;
            }

            // Every network type other than Wi-Fi, e.g. Ethernet, goes to the mobile branch.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = "wifi";
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The SSID is used exactly as returned, so any surrounding quotes stay in the
                // label.
                String wifiSSID = wifiManager == null ? null : wifiManager.getConnectionInfo().getSSID();
                if (!StringUtils.isEmpty(wifiSSID)) {
                    connectionType = wifiSSID;
                }
            } else {

                connectionType = "mobile";
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = telephonyManager == null ? null : telephonyManager.getSimOperatorName();
                if (!StringUtils.isEmpty(carrierName)) {
                    connectionType = carrierName;
                }
            }
        } catch (Throwable ex) {
            // Any exception yields "wifi", even when the failure happened in the mobile branch.
            connectionType = "wifi";
            LogUtil.logError("elam", "getCarrierName--Exception", ex);
        }
        return connectionType;
    }

    //判断网络是否能用
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager connectivity;
        try {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager throws inside the try and ends as false after the error is logged.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // A network counts as usable if it is both available and connected. Any exception
                // yields false.
                if (info.isAvailable() && info.isConnected()) {
                    connected = true;
                }
            }
        } catch (Exception e) {
            LogUtil.logError("net", "isConnectNet", e);
        }
        return connected;
    }
}
