/*
 * Throttles update checks by storing the time of the last check in SharedPreferences and comparing
 * it with a required interval. The app-wide time lives under a single key in the update
 * preferences. Plugin times go into a separate preferences file, keyed by the plugin package names
 * string, so each distinct set of names has its own clock. The should methods read these times,
 * and the mark methods commit the current wall-clock time.
 */
package com.meizu.update.check;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.util.Loger;
import com.meizu.update.util.PluginUpdateConfig;

public class CheckInterval {
    public static final long getLastCheckTime(Context context) {
        SharedPreferences prefs = UpdatePushManager.getUpdatePreferences(context);
        if (prefs != null) {
            return prefs.getLong("check_update_time", 0L);
        }
        return 0L;
    }

    public static final long getLastPluginCheckTime(Context context, String pluginPackageName) {
        if (TextUtils.isEmpty(pluginPackageName)) {
            // An empty name returns Long.MAX_VALUE, which is positive, so callers treat it as
            // already checked rather than never checked.
            return Long.MAX_VALUE;
        }
        SharedPreferences prefs = UpdatePushManager.getPluginCheckPreferences(context);
        if (prefs != null) {
            return prefs.getLong(pluginPackageName, 0L);
        }
        return 0L;
    }

    public static final void markLastCheckTime(Context context) {
        saveCheckTime(context, System.currentTimeMillis());
    }

    private static final void saveCheckTime(Context context, long time) {
        SharedPreferences.Editor editor = UpdatePushManager.getUpdatePreferences(context).edit();
        editor.putLong("check_update_time", time);
        editor.commit();
    }

    public static final void markLastPluginCheckTime(Context context, PluginUpdateConfig config) {
        if (config == null || TextUtils.isEmpty(config.getPluginPackageNames())) {
            Loger.error("markLastPluginCheckUpdateTime : pluginPackageNames is empty!");
            return;
        }
        SharedPreferences.Editor editor = UpdatePushManager.getPluginCheckPreferences(context).edit();
        long now = System.currentTimeMillis();
        editor.putLong(config.getPluginPackageNames(), now);
        editor.commit();
    }

    public static final boolean shouldCheckUpdate(Context context, long intervalInMills) {
        boolean shouldCheck = false;
        long lastTime = getLastCheckTime(context);
        // Zero means no time was ever stored, or the prefs were null, so the first call always
        // allows a check.
        if (lastTime <= 0) {
            shouldCheck = true;
        } else {
            long now = System.currentTimeMillis();
            // default interval: three days
            if (intervalInMills <= 0) {
                intervalInMills = 259200000;
            }
            // Because the absolute difference is used, a clock set back by more than the interval
            // also triggers a check. With the default interval, a gap of 259200001 ms passes,
            // while a gap of exactly 259200000 ms does not.
            if (Math.abs(now - lastTime) > intervalInMills) {
                shouldCheck = true;
            }
        }
        if (!shouldCheck) {
            return false;
        }
        return true;
    }

    public static final boolean shouldCheckPlugin(Context context, long intervalInMills, String pluginPackageName) {
        if (TextUtils.isEmpty(pluginPackageName)) {
            return false;
        }
        boolean shouldRequest = false;
        long lastTime = getLastPluginCheckTime(context, pluginPackageName);
        if (lastTime <= 0) {
            shouldRequest = true;
        } else {
            long now = System.currentTimeMillis();
            // the interval is at least three days
            if (intervalInMills <= 259200000) {
                intervalInMills = 259200000;
            }
            if (Math.abs(now - lastTime) > intervalInMills) {
                shouldRequest = true;
            }
        }
        return shouldRequest;
    }
}
