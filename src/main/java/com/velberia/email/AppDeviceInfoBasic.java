/*
 * Caches app and device details behind one lazily created shared instance, built from the
 * application context of the first caller. Most getters fill their field on first use and then
 * return the cached value. Where a failed lookup leaves the field empty, the next call looks it up
 * again. The width and height getters share one DisplayMetrics, and the key and secret pair sits
 * in a static array shared by every instance.
 */
package com.velberia.email;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 用来获取应用和设备信息
 */
public class AppDeviceInfoBasic {
    
    private static final String CHANNEL_NAME = "channel";
    public static final String ST_APP_ID = "appId";
    private String appVersionName;//version 名字
    private int appVersionCode;//versionCode
    private String appChannelName;//渠道名
    private String appID;//appID
    private int sdkVersion;//当前android的SDK版本
    protected Context mAppContext;
    protected static volatile AppDeviceInfoBasic mInstance;
    private DisplayMetrics mDisplayMetrics;
    private static final String APP_KEY = "appKey";
    private static final String APP_SECRET = "appSecret";
    /**
     * Static, so every instance shares it; it stays null until both manifest values are present.
     */
    private static String[] sAppKeySecret = null;
    
    private String DeviceIMEI;
    /**
     * Keeps only the application context, so the singleton does not hold the caller's activity.
     */
    protected AppDeviceInfoBasic(Context context) {
        super();
        this.mAppContext = context.getApplicationContext();
    }
    /**
     * 获取app版本名称
     */
    public String getAppVersionName() {
        // A failed lookup leaves the name null, so the next call queries the package manager again
        // instead of caching the failure.
        if(appVersionName == null){
            try {
                appVersionName = mAppContext.getPackageManager().getPackageInfo(
                        mAppContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }
        return appVersionName;
    }
    
    /**
     * 获取app版本号
     */
    public int getAppVersionCode() {
        // Zero doubles as not loaded, so an app whose versionCode is 0 is looked up on every call.
        if(appVersionCode == 0){
            try {
                appVersionCode = mAppContext.getPackageManager().getPackageInfo(
                        mAppContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }
        return appVersionCode;
    }
    
    /**
     * 获取app渠道名
     */
    public String getAppChannelName() {
        // Any exception caches an empty string, including a NullPointerException when the manifest
        // has no meta-data. A missing channel key instead leaves null, which is retried on the
        // next call.
        if(appChannelName == null){
            try {
                ApplicationInfo appInfo = mAppContext.getPackageManager().getApplicationInfo(
                        mAppContext.getPackageName(), PackageManager.GET_META_DATA);
                appChannelName = appInfo.metaData.getString(CHANNEL_NAME);
            } catch (Exception e) {
                appChannelName = "";
            }
        }
        return appChannelName;
    }
    
    
    /**
     * 获取app唯一identification
     */
    public String getAppID() {
        if(appID == null){
            try {
                ApplicationInfo appInfo = mAppContext.getPackageManager().getApplicationInfo(
                        mAppContext.getPackageName(), PackageManager.GET_META_DATA);
                appID = appInfo.metaData.getString(ST_APP_ID);
            } catch (Exception e) {
                appID = "";
            }
        }
        return appID;
    }
    
    /**
     * 获取包名
     */
    public String getAppPackageName(){
        return mAppContext.getPackageName();
    }
    
    public int getSdkVersion() {
        if(sdkVersion == 0){
            sdkVersion = Build.VERSION.SDK_INT;
        }
        return sdkVersion;
    }
    
    public String getDeviceIMEI() {
        // A null or empty value triggers a fresh read, so a device reporting no id is queried on
        // every call. If the read throws, the earlier empty value is returned.
        if(TextUtils.isEmpty(DeviceIMEI)){
            try {
                TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
                DeviceIMEI = tm.getDeviceId() == null ? "" : tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DeviceIMEI;
    }
    
    public static AppDeviceInfoBasic getTheAppDeviceInfoBasic(Context mAppContext){
        // Double-checked locking on the class. The volatile field publishes the fully built
        // instance to other threads. The inner check stops two threads that both saw null from
        // creating two instances. The context passed on later calls is ignored.
        if(mInstance == null){
            synchronized (AppDeviceInfoBasic.class) {
                if(mInstance == null){
                    mInstance = new AppDeviceInfoBasic(mAppContext);
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 获取系统语言
     */
    public String getLanguage() {
        String language = mAppContext.getResources().getConfiguration().locale
                .getLanguage();
        return language;
    }
    /**
     * 获取屏幕宽度
     */
    public String getWidthPixels() {
        // Both dimension getters fill the same metrics once, so the values reflect the display at
        // the first call and are not refreshed later, for example after rotation.
        if (mDisplayMetrics == null) {
            WindowManager tempWM = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
            mDisplayMetrics = new DisplayMetrics();
            tempWM.getDefaultDisplay().getMetrics(mDisplayMetrics);
        }
        return String.valueOf(mDisplayMetrics.widthPixels);
    }
    /**
     * 获取屏幕高度
     */
    public String getHeightPixels() {
        if (mDisplayMetrics == null) {
            WindowManager tempWM = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
            mDisplayMetrics = new DisplayMetrics();
            tempWM.getDefaultDisplay().getMetrics(mDisplayMetrics);
        }
        return String.valueOf(mDisplayMetrics.heightPixels);
    }

    /**
     * 从清单文件读取appKey 和 appSecret
     */
    public String[] getAppKeyAndSecret(Context context) {
        // Uses the context argument rather than mAppContext. If either value is missing or empty,
        // or the lookup throws, nothing is cached and null is returned. Callers must check for
        // null, and later calls retry.
        if (sAppKeySecret == null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                String appKey = appInfo.metaData.getString(APP_KEY);
                String appSecret = appInfo.metaData.getString(APP_SECRET);
                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
                    sAppKeySecret = new String[2];
                    sAppKeySecret[0] = appKey;
                    sAppKeySecret[1] = appSecret;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sAppKeySecret;
    }
    
}
