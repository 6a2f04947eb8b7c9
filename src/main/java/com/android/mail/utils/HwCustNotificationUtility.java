/*
 * Applies a vibration pattern from global settings to an email notification builder.
 * setNotificationVibrate reads the global key vibrate_app_email to get the name of a second global
 * setting, reads the pattern string stored under that name, parses it with getLongArray and passes
 * it to setVibrate. It returns true only when a pattern was actually applied. All of this is
 * skipped unless the ro.config.hw_vibration_type system property is "true".
 */
package com.android.mail.utils;

import android.content.Context;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.huawei.emailcommon.utility.HwUtility;

public class HwCustNotificationUtility {
    /**
     * Read once when the class is initialized, so a later change to the property is not seen until
     * the process restarts.
     */
    private static final boolean IS_VIBRATION_TYPE_ENABLED =
            "true".equals(HwUtility.operateSystemPropertiesString(
                    "ro.config.hw_vibration_type", "false", "get"));
    private static final String KEY_VIBRATE_APP_EMAIL = "vibrate_app_email";

    /** Set the vibrate pattern configured in the global settings for email notifications. */
    public static boolean setNotificationVibrate(Context context, NotificationCompat.Builder noti) {
        if (!IS_VIBRATION_TYPE_ENABLED) {
            return Boolean.FALSE;
        }

        String vibrationType = Settings.Global.getString(context.getContentResolver(),
                KEY_VIBRATE_APP_EMAIL);
        if (TextUtils.isEmpty(vibrationType)) {
            return Boolean.FALSE;
        }

        String appVibratePattern = Settings.Global.getString(context.getContentResolver(),
                vibrationType);
        if (!TextUtils.isEmpty(appVibratePattern) && noti != null) {
            long[] result = getLongArray(appVibratePattern);
            if (result == null) {
                return Boolean.FALSE;
            } else {
                noti.setVibrate(result);
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    private static long[] getLongArray(String appVibratePattern) {
        // Brackets are stripped and the rest is split on commas, so "[0,200,100]" becomes {0, 200,
        // 100}. Any entry that Long.parseLong rejects, including one with spaces around the
        // number, makes the method return null, so a partial pattern is never applied.
        String commaList = appVibratePattern.replaceAll("\\[", "").replaceAll("\\]", "");
        String[] parts = commaList.split(",");
        long[] ret = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                ret[i] = Long.parseLong(parts[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return ret;
    }
}
