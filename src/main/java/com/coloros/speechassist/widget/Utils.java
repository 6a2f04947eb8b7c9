/*
 * Package-manager helpers that turn an implicit service intent into an explicit one and check
 * whether two packages are installed, one of them at a minimum version.
 */
package com.coloros.speechassist.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static ArrayList<String> supportedLanguages = new ArrayList<>();

    static {
        supportedLanguages.add("chinese");
    }

    /**
     * Returns null when no service or more than one service matches, so callers never have to
     * choose between matches. Otherwise it returns a copy of the intent, keeping its action and
     * extras, with the matching component set.
     */
    public static Intent resolveExplicitIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);

        // Make sure only one match was found
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }

        ResolveInfo resolveInfo = resolveInfos.get(0);
        ComponentName component = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(intent);

        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Supported means version code 200 or higher. A missing package or any other exception is
     * printed and reported as not supported.
     */
    public static boolean isNewSpeechAssistant(Context context) {
        boolean isSupported = false;
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.heytap.speechassist", 0).versionCode;
            if (versionCode >= 200) {
                isSupported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupported;

    }

    /**
     * A null context or a NameNotFoundException both give false; true comes only when
     * getPackageInfo returns a package.
     */
    public static boolean isIFlyVoiceInstalled(Context context) {
        if (context == null) {
            LogUtils.logError("Utils", "isSupportIFlyVoiceListen input parameter error");
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.iflytek.speechsuite", 0);

            if (packageInfo != null) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return false;
    }


}
