/*
 * Holds four private static strings, each returned by a getter that first stores a fixed string in
 * the field when it is null or empty. The fields are assigned nowhere else, so each getter always
 * returns its fixed string.
 */
package com.norvavio.mail.appinfo;

import android.text.TextUtils;

public class AppInfo {
    private static String APP_K = "";
    private static String APP_S = "";
    private static String APP_KSO_K = "";
    private static String APP_ID = "";

    public static String getAppKey() {
        if (TextUtils.isEmpty(APP_K)) {
            APP_K = "YOUR_APP_KEY";
        }
        return APP_K;
    }

    public static String getAppS() {
        if (TextUtils.isEmpty(APP_S)) {
            APP_S = "YOUR_APP_SECRET";
        }
        return APP_S;
    }

    public static String getKsoKey() {
        if (TextUtils.isEmpty(APP_KSO_K)) {
            APP_KSO_K = "YOUR_KSO_KEY";
        }
        return APP_KSO_K;
    }

    public static String getAppID() {
        if (TextUtils.isEmpty(APP_ID)) {
            APP_ID = "YOUR_APP_ID";
        }
        return APP_ID;
    }
}
