/*
 * Collects device and app helpers used when building crash reports: whether the app process is in
 * the foreground, a ROM description built from a system property and build fields, and the app
 * version name, which is cached in a static field after the first successful lookup.
 */
package com.velberia.mailstat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class Utility {

    /**
     * Stays null or empty until getAppVersionName succeeds, and is shared by all callers.
     */
    private static String mAppVersionName;

    /**
     * Returns true only when a running process whose name equals the package name reports
     * foreground importance; a null context or a null process list gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName != null
                    && appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name" ;

    /**
     * @return  "MIUI " + miui version + " " + incremental build, with "|dev" or "|stable" appended when detected
     */
    public static String getMIUIVersion() {
        String versionName = getSystemProperty(MIUI_VERSION_NAME);
        // INCREMENTAL  There is an optional string to indicate more specific information about the build.
        // TYPE
        // May be "user", "userdebug", "eng", "test", "release", etc.
        String buildVersion = Build.VERSION.INCREMENTAL;
        String buildType = Build.TYPE;
        boolean isDevVersion = !TextUtils.isEmpty(buildVersion) && buildVersion.matches("\\d+\\.\\d+\\.\\d+(-internal)?");// \\d is a number

        boolean isMIUIStableVersion = "user".equals(buildType) && !isDevVersion;

        return "MIUI " + versionName + " " + buildVersion +(isDevVersion? "|dev" :  isMIUIStableVersion? "|stable" : "");
    }

    /**
     * Runs the getprop shell command and returns the first line it prints, or null if starting or
     * reading the process throws IOException; the reader is closed and the process destroyed in
     * every case.
     */
    public static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(input);
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static String getAppVersionName(Context context) {
        // An empty cached value is retried on each call, so a failed lookup leaves null and is
        // attempted again next time.
        if (TextUtils.isEmpty(mAppVersionName)) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                mAppVersionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return mAppVersionName;
    }
}
