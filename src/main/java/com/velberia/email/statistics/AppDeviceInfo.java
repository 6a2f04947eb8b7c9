/*
 * Collects app and device details for statistics through one double-checked singleton bound to the
 * application context. The details are version, channel, app id, package, device id, screen size,
 * model, OS release, language, SIM operator and network type. Most getters compute their value on
 * first use and cache it in a field; once a value is obtained, later calls return it even if the
 * network or locale has changed. The device id is also persisted through SharePreferenceUtil so it
 * survives restarts. toString reads every value under the ST_ keys, which fills all caches at
 * once.
 */
package com.velberia.email.statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.mail.preferences.SharePreferenceUtil;
import com.norvavio.mail.appinfo.AppInfo;

import java.util.Locale;
import java.util.Random;

/**
 * 基本信息收集
 */

public class AppDeviceInfo {

    /**
     * volatile so that the double-checked locking in getTheAppDeviceInfo hands other threads a
     * fully constructed instance.
     */
    private static volatile AppDeviceInfo mInstance = null;
    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep an Activity alive.
     */
    private Context mAppContext = null;
    private String appVersionName;// 应用版本号
    private String appChannelName; // 应用渠道
    private String DeviceID;// 设备id
    private String DevicePixel;// 设备分辨率
    private String DeviceName;// 设备名称
    private String systemApi;// 系统 API
    private String systemLanguage;// 系统使用的语言
    private String carriers;// 运行商
    private String netType; // 网络连接类型
    private String appID;// 客户的appID
    /**
     * 0 means not yet read; getAppVersionCode queries the package manager again as long as it
     * stays 0.
     */
    private int appVersionCode;
    private static final String CHANNEL_NAME = "channel";

    public static final String NETWORKTYPE_INVALID = "unknown";
    // wap网络
    public static final String NETWORKTYPE_WAP = "wap";
    // 2G
    public static final String NETWORKTYPE_2G = "2G";
    // 3G和3G以上
    public static final String NETWORKTYPE_3G = "3G";
    // 4G
    public static final String NETWORKTYPE_4G = "4G";
    // wifi
    public static final String NETWORKTYPE_WIFI = "WIFI";
    public static final String ST_APP_ID = "appId";
    public static final String ST_APP_VERSION_CODE = "versionCode";
    public static final String ST_APP_CHANNEL_NAME = "channel";
    public static final String ST_APP_VERSION_NAME = "appVersion";
    public static final String ST_APP_PACKAGE_NAME = "packageName";
    public static final String ST_DEVICE_ID = "deviceid";
    public static final String ST_DEVICE_PIXEL = "resolution";
    public static final String ST_DEVICE_NAME = "deviceName";
    public static final String ST_SYSTEM_RELEASE = "sysVersion";
    public static final String ST_SYSTEM_LANGUAGE = "language";
    public static final String ST_NET_CARRIERS = "carriers";
    public static final String ST_NET_TYPE = "network";


    private AppDeviceInfo(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * app Version Name ，应用app的版本号
     */
    public String getAppVersionName() {
        // null doubles as "not yet read", so if the package lookup fails the field stays null and
        // the next call tries again.
        if (appVersionName == null) {
            try {
                appVersionName = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersionName;
    }

    /**
     * app Version Code
     */
    public int getAppVersionCode() {
        if (appVersionCode == 0) {
            try {
                // A NameNotFoundException leaves the field at 0, which makes the next call repeat
                // the lookup.
                appVersionCode = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appVersionCode;
    }


    public String getAppChannelName() {
        if (appChannelName == null) {
            try {
                // Reads the "channel" entry from the manifest meta-data. Any exception, including
                // one from a missing meta-data bundle, caches "" so the lookup is not retried.
                appChannelName = mAppContext.getPackageManager().getApplicationInfo(mAppContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(CHANNEL_NAME);
            } catch (Exception e) {
                appChannelName = "";
            }
        }
        return appChannelName;
    }

    /**
     * app Id，代表这个app
     */
    public String getAppID() {
        if (appID == null) {
            try {
                // A failure caches "" so that later calls do not retry AppInfo.
                appID = AppInfo.getAppID();
            } catch (Exception e) {
                appID = "";
            }
        }
        return appID;
    }

    /**
     * app的包名
     */
    public String getAppPackageName() {
        return mAppContext.getPackageName();
    }

    /**
     * 优先使用已保存的设备id，否则取 android_id，无效时生成随机id并保存
     */
    public String getDeviceID() {

        // An empty cached value counts as unset. The stored id comes first, so the same id is
        // reported across restarts.
        if (TextUtils.isEmpty(DeviceID)) {
            String tmpId = SharePreferenceUtil.getDeviceId();
            if (!TextUtils.isEmpty(tmpId)) {
                DeviceID = tmpId;
            } else {
                tmpId = Settings.Secure.getString(mAppContext.getContentResolver(), "android_id");
                // When android_id is empty or equals the one fixed value that isIssueID rejects, a
                // generated random id replaces it.
                if (isIssueID(tmpId)) {
                    tmpId = generateRandomNum();
                }
                DeviceID = tmpId;
                // Persisting the id here sends the next process down the stored-id branch above
                // instead of reading android_id or generating a new id.
                SharePreferenceUtil.setDeviceId(tmpId);
            }
        }
        return DeviceID;
    }

    protected static String generateRandomNum() {
        // The clock reading in hex plus two random characters; for example, a reading of 255 ms
        // gives "ranff" followed by something like "k3", as in "ranffk3".
        return "ran" + Long.toHexString(System.currentTimeMillis()) + getRandomString(2);
    }

    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(36) yields 0 to 35, which matches the 26 letters plus 10 digits of the
            // alphabet string, so charAt never goes out of range.
            int number = random.nextInt(26 + 10);
            sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(number));
        }
        return sb.toString();
    }

    /**
     * Returns true for a null or empty id and for one fixed value; any other id is accepted.
     */
    private static boolean isIssueID(String androidID) {
        if (TextUtils.isEmpty(androidID))
            return true;
        if (androidID.equals("9774d56d682e549c"))
            return true;
        return false;
    }



    public String getDevicePixel() {
        if (DevicePixel == null) {
            WindowManager windowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Stored as width*height in pixels, for example "1080*1920". The numbers come from the
            // default display at the first call, and the cache keeps them after a later rotation.
            DevicePixel = dm.widthPixels + "*" + dm.heightPixels;
        }
        return DevicePixel;
    }

    public String getDeviceName() {
        if (DeviceName == null) {
            // For example, MANUFACTURER "acme", BRAND "acme" and MODEL "X1" give "acme_acme_X1".
            DeviceName = Build.MANUFACTURER
                    + "_" + Build.BRAND + "_" +Build.MODEL;
        }
        return DeviceName;
    }

    public String getSystemApi() {
        if (systemApi == null) {
            systemApi = getSystemVersion();
        }
        return systemApi;
    }

    public String getSystemLanguage() {
        if (systemLanguage == null) {
            systemLanguage = Locale.getDefault().getLanguage();
        }
        return systemLanguage;
    }

    public String getCarriers() {
        if (carriers == null) {
            String simCarrier = getSimCarriers(mAppContext);
            // A null from getSimCarriers is cached as "", so the telephony lookup runs only once.
            carriers = simCarrier == null ? "" : simCarrier;
        }
        return carriers;
    }

    public String getNetType() {
        if (netType == null) {
            // Cached on the first call, so a later switch between WiFi and mobile does not change
            // this value; getNetWorkType returns the current type.
            netType = getNetWorkType(mAppContext);
        }
        return netType;
    }

    public static AppDeviceInfo getTheAppDeviceInfo(Context context) {
        // The unlocked first check skips the lock once the instance exists. The second check
        // inside the lock stops two racing threads from both constructing an instance.
        if (mInstance == null) {
            synchronized (AppDeviceInfo.class) {
                if (mInstance == null) {
                    mInstance = new AppDeviceInfo(context);
                }
            }
        }
        return mInstance;
    }

    // android系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // SIM 卡运营商
    protected static String getSimCarriers(final Context context) {
        // Returns null when there is no telephony service or when reading the SIM operator throws
        // SecurityException.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return null;
        String operator = null;
        try {
            // getSimOperator returns the numeric operator code of the SIM, or an empty string when
            // none is available.
            operator = tm.getSimOperator();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return operator;
    }

    public static String getNetWorkType(Context context) {
        String mNetWorkType;

        // WiFi is checked before mobile, so a device with both connections reports "WIFI".
        if (NetworkUtils.isWifiAvailable()) {
            mNetWorkType = NETWORKTYPE_WIFI;
        } else if (NetworkUtils.isMobileAvailable()) {
            // 设置了代理主机则视为wap网络
            if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
                mNetWorkType = NETWORKTYPE_WAP;
            } else {
                int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                // LTE is tested before isFastMobileNetwork, which would also accept it, so LTE
                // reports "4G" rather than "3G".
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    mNetWorkType = NETWORKTYPE_4G;
                } else if (isFastMobileNetwork(networkType)) {
                    mNetWorkType = NETWORKTYPE_3G;
                } else {
                    // Any type that isFastMobileNetwork rejects, including unknown types and any
                    // type not in its list, is reported as "2G".
                    mNetWorkType = NETWORKTYPE_2G;
                }
            }
        } else {
            mNetWorkType = NETWORKTYPE_INVALID;
        }
        return mNetWorkType;
    }

    @Override
    public String toString() {
        // Each value is fetched through its getter, so building this string fills every lazy
        // cache.
        StringBuilder sb = new StringBuilder();
        sb.append("AppDeviceInfo :\n");

        sb.append(ST_APP_VERSION_NAME).append(": ").append(getAppVersionName()).append("\n");
        sb.append(ST_APP_VERSION_CODE).append(": ").append(getAppVersionCode()).append("\n");
        sb.append(ST_APP_CHANNEL_NAME).append(": ").append(getAppChannelName()).append("\n");
        sb.append(ST_APP_ID).append(": ").append(getAppID()).append("\n");
        sb.append(ST_APP_PACKAGE_NAME).append(": ").append(getAppPackageName()).append("\n");

        sb.append(ST_DEVICE_ID).append(": ").append(getDeviceID()).append("\n");
        sb.append(ST_DEVICE_PIXEL).append(": ").append(getDevicePixel()).append("\n");
        sb.append(ST_DEVICE_NAME).append(": ").append(getDeviceName()).append("\n");
        sb.append(ST_SYSTEM_RELEASE).append(": ").append(getSystemApi()).append("\n");
        sb.append(ST_SYSTEM_LANGUAGE).append(": ").append(getSystemLanguage()).append("\n");
        sb.append(ST_NET_CARRIERS).append(": ").append(getCarriers()).append("\n");
        sb.append(ST_NET_TYPE).append(": ").append(getNetType()).append("\n");

        return sb.toString();
    }

    /*
     * 检查当前网络是否3G网络时使用的方法
     */
    private static boolean isFastMobileNetwork(int networkType) {
        // Sorts mobile network types into slow (false) and fast (true); the default branch sends
        // unknown and unlisted types to slow.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true; // ~ 10+ Mbps
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }

}
