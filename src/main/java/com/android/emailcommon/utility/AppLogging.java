package com.android.emailcommon.utility;

import android.content.Context;
import android.util.Log;

/**
 * The settings' record of a feature's use (the application, a feature code such as "DAFC" and, for some, the value it
 * was set to). The device keeps no usage survey for this program, so the use is written to the log.
 */
public class AppLogging {
    private static final String TAG = "AppLogging";

    public static void insertLog(Context context, String app, String feature) {
        insertLog(context, app, feature, null);
    }

    public static void insertLog(Context context, String app, String feature, String extra) {
        Log.i(TAG, app + " " + feature + (extra == null ? "" : " " + extra));
    }
}
