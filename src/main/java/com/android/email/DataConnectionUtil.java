package com.android.email;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The state of the device's data connection that the connection notice (DataConnection) shows.
 */
public class DataConnectionUtil {
    /** The network error type the notice shows; -1 when there is none to show. */
    public static int sDataConnectionState = -1;

    /**
     * Whether the phone is registered on no mobile network (no signal): the notice then offers
     * mobile data alone.
     */
    public static boolean IsNoSignal() {
        Context context = Email.getAppContext();
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || TextUtils.isEmpty(tm.getNetworkOperator());
    }

    private static DataConnectionUtil sInstance;
    private final Context mContext;

    private DataConnectionUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DataConnectionUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataConnectionUtil(context);
        }
        return sInstance;
    }

    /** Whether the device's connected network is a Wi-Fi one. */
    public boolean IsWifiConnected() {
        return EmailConnectivityManager.getActiveNetworkType(mContext)
                == android.net.ConnectivityManager.TYPE_WIFI;
    }
    /** Whether a toast tells, once, that the connection is back (the Samsung list asks it). */
    private static boolean sIsNeedConnectionToast;
    public static void changeisNeedConnectionToast(boolean need) {
        sIsNeedConnectionToast = need;
    }

    public static boolean getIsNeedConnectionToast() {
        return sIsNeedConnectionToast;
    }

    /**
     * Lets the offline notice show again. The notice's screen (DataConnection) opens another
     * package's network error popup, which this device has not, so no notice is shown to re-arm.
     */
    public static void changeisNeedConnectionPopuped() {
    }

    /**
     * Whether the device has a data connection now (showNotice asks for the offline notice, which
     * this device has not: see changeisNeedConnectionPopuped).
     */
    public boolean IsDataConnection(android.app.Activity activity, boolean showNotice) {
        return EmailConnectivityManager.canConnect(mContext);
    }

    /** IsDataConnection with the offline notice asked for. */
    public boolean IsDataConnection(android.app.Activity activity) {
        return IsDataConnection(activity, true);
    }
}
