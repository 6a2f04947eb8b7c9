/*
 * Holds the integer codes shared by the ad code for click actions, ad slots and ad kinds, plus
 * static helpers that read device state through Android system services. getCarrierType maps the
 * SIM subscriber id to a small code, getNetWorkType folds the active connection into one code, and
 * isAppInstalled scans the installed package list. getAppKey and getAppKeySecret pick a value by
 * channel string. No helper caches anything, so each system-backed call queries again.
 */
package com.velberia.email;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdUtils {

    /**
     * 广告跳转类型
     */
    public interface ACTION {
        public static final int MAIL_INTERVIEW = 1;
        public static final int WEBVIEW = 2;
        public static final int BROWSER = 3;
        public static final int APP = 4;
        public static final int DUI_BA = 5;
        public static final int ACTIVITY_FINISH = 6;
    }
    /**
     * 广告位置
     */
    public interface POSITION {
        public static final int SPLASH = 1;
        public static final int MAIL_LIST = 2;
        public static final int CONVERSATION_BOTTOM_BIG = 3;
        public static final int PULL_REFRESH = 4;
        public static final int DRAWER_BOTTOM = 5;
        public static final int DRAWER_AD = 6;
        public static final int CONVERSATION_BOTTOM = 7;
        public static final int WPS_BANNER = 8;
        public static final int MALL_BANNER = 9;
        public static final int PAY_SUCCESS = 10;
        public static final int PRIVILEGE = 11;
        /**
         * The codes are not contiguous: no constant here takes 12 to 16, so code that switches
         * over positions cannot assume a dense range.
         */
        public static final int MI_LIST_AD = 17;
    }
    /**
     * 广告类型
     */
    public interface TYPE {
        public static final int SPLASH_AD = 1;
        public static final int BANNER_AD = 2;
        public static final int NEWS_FEED_AD = 3;
        public static final int PIC_AD = 4;
        /**
         * No constant takes 5 or 6, so the kinds jump from 4 to 7.
         */
        public static final int BIG_CARD_AD = 7;
        public static final int DOWN_LOAD_CARD_AD = 8;
        public static final int MENU_TEXT_AD = 9;
        public static final int VIP_AD = 10;
        public static final int VIP_DIALOG_AD = 11;
        public static final int AD_CAROUSE = 12;
        public static final int MI_AD_CAROUSE = 13;
    }

    public interface MAIL_INTERVIEW {
        public static final String MAIL_LIST = "list";
        public static final String VIP = "vip";
        public static final String MAIL_MALL = "mall";
    }
    /**
     * Returns 1, 2 or 3 by the first five digits of the IMSI. It returns null when the id is null,
     * empty or has any other prefix, so callers must check before unboxing. For example, an id
     * starting 46002 returns 1.
     */
    public static Integer getCarrierType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String type = telephonyManager.getSubscriberId();// IMSI

        if (!TextUtils.isEmpty(type)) {
            if (type.startsWith("46000") || type.startsWith("46002")) {// CHINA_MOBILE
                return 1;
            }
            if (type.startsWith("46001")) { // CHINA_UNICOM
                return 2;
            }
            if (type.startsWith("46003")) { // CHINA_TELECOM
                return 3;
            }
            return null;
        }

        return null;
    }

    /**
     * 判断3G的类型
     */
    private static boolean isFastMobileNetwork(int networkType) {
        // Only the listed 3G and 4G radio types count as fast; any type not listed, including
        // unknown, falls to false.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            default:
                return false;

        }
    }

    /**
     * Returns 1 for Wi-Fi, 4 for LTE, 3 for other fast mobile types and 2 for slower mobile types.
     * It returns 6 for no connection, for a mobile link with a default proxy host set, and for any
     * other type name. The type is judged by its name string, ignoring case.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String name = networkInfo.getTypeName();
            if ("WIFI".equalsIgnoreCase(name)) {
                return 1;
            } else if ("MOBILE".equalsIgnoreCase(name)) {
                // The proxy check runs before the radio type is read, so a proxied mobile link
                // returns 6 even on LTE.
                if (!TextUtils.isEmpty(Proxy.getDefaultHost()))
                    return 6;
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int netType = telephonyManager.getNetworkType();
                // LTE is tested first because isFastMobileNetwork also accepts LTE and would
                // otherwise map it to 3.
                if (netType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return 4;
                }
                return isFastMobileNetwork(netType) ? 3 : 2;
            }
        }
        return 6;
    }

    // 判断一个apk是否已经安装
    public static boolean isAppInstalled(Context context, String packagename) {
        // Collects every installed package name and then tests membership, so each call repeats
        // the full package query.
        PackageManager pm = context.getPackageManager();
        //获取系统中安装的所有软件信息
        List<PackageInfo> installedList = pm.getInstalledPackages(0);

        List<String> installedPackagesName = new ArrayList<>();

        // A null list leaves the name list empty, and the method then returns false.
        if (installedList != null) {
            for (int i = 0; i < installedList.size(); i++) {
                installedPackagesName.add(installedList.get(i).packageName);
            }
        }
        return installedPackagesName.contains(packagename);
    }
    /**
     * Only the exact channel o010 selects the alternate value; a null, empty or any other channel
     * gets the default.
     */
    public static String getAppKey(String chanel) {
        if (!TextUtils.isEmpty(chanel) && "o010".equals(chanel)) {
            return "YOUR_APP_KEY_O010";
        }
        return "YOUR_APP_KEY";
    }
    /**
     * Uses the same channel rule as getAppKey, so the key and secret for a channel come from
     * matching branches.
     */
    public static String getAppKeySecret(String chanel) {
        if (!TextUtils.isEmpty(chanel) && "o010".equals(chanel)) {
            return "YOUR_APP_SECRET_O010";
        }
        return "YOUR_APP_SECRET";
    }
}
