package com.amazon.pim.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.amazon.kcp.pim.commonui.NoWifiDialogActivity;

/**
 * Utility class to check for network connectivity
 * 
 */
public class ConnectionUtils {

    /**
     * Checks whether Airplane mode is ON.
     *
     * @param context
     * @return
     */
    public static boolean isAirplaneModeOn(Context context) {
        // Non-zero means airplane mode is on. A missing value reads as 0, so an unset setting
        // counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Checks whether Network is available.
     *
     * @param context
     * @return booleanean
     */
    public static boolean hasConnection(Context context) {
        // Only asks whether an active network exists; its connection state is not inspected.
        ConnectivityManager connManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo() != null;
    }

    /**
     * Checks whether Wi-Fi network is available.
     * 
     * @param context
     * @return boolean
     */
    public static boolean hasWifiConnection(Context context) {
        ConnectivityManager connManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasWifi = false;
        // Only the active network counts. Wi-Fi that is enabled but not the active network yields
        // false.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                hasWifi = true;
            }
        }
        return hasWifi;
    }

    /**
     * Checks if Wi-Fi is turned on.
     * 
     * @param context
     * @return boolean
     */
    public static boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
    
    /**
     * Checks and shows a dialog if no connection is available
     * @param activity
     * @return
     */
    public static boolean checkConnectivity(Activity activity,
            boolean showAlert){
        // Returns the same result whether or not the dialog is shown. The dialog appears only when
        // there is no connection and showAlert is true.
        boolean hasConnection = hasConnection(activity);
        if(!hasConnection && showAlert){
            NoWifiDialogActivity.launchNoWifiDialogActivity(activity);
        }
        return hasConnection;
    }

}
