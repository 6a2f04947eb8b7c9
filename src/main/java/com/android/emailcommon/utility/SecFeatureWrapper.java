package com.android.emailcommon.utility;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.email.EmailApplication;

import java.util.Locale;

/**
 * The Samsung builds' device and carrier facts (their carrier switches read them). This program
 * is no carrier build: no carrier id is set and no carrier is a North American one; the model
 * and the network are the device's own.
 */
public class SecFeatureWrapper {

    /** The carrier's id in the Samsung builds' table: 0, none. */
    public static int getCarrierId() {
        return 0;
    }

    public static boolean isNACarrier() {
        return false;
    }

    /** The device's model, in lower case. */
    public static String getProductModel() {
        return Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.ROOT);
    }

    /** The network's operator code (MCC and MNC), or an empty string without one. */
    public static String getNetworkCode() {
        TelephonyManager tm = (TelephonyManager) EmailApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getNetworkOperator();
        return code == null ? "" : code;
    }
}
