/*
 * Keeps two download-related strings in the update SharedPreferences: a fingerprint naming the one
 * download that may use mobile data, and a last download task info string. Each setter writes with
 * commit, so the value is on disk before the call returns. Readers fall back to an empty string
 * when a key is absent.
 */
package com.meizu.update.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.util.Loger;

public class DownloadTaskCache {
    /**
     * Removes both keys. Afterwards isMobileDataDownloadAllowed returns false for every
     * fingerprint, and getLastDownloadTaskInfo returns an empty string.
     */
    public static final void clearDownloadTaskInfo(Context context) {
        Loger.info("clear download task info");
        SharedPreferences.Editor editor = UpdatePushManager.getUpdatePreferences(context).edit();
        editor.remove("allow_downloading_by_mobile_data").commit();
        editor.remove("last_download_task_info").commit();
    }

    /**
     * A null or empty fingerprint is ignored, so any fingerprint already stored stays in place.
     */
    public static void setAllowDownloadingByMobileData(Context context, String fingerPrint) {
        if (TextUtils.isEmpty(fingerPrint)) {
            return;
        }
        SharedPreferences.Editor editor = UpdatePushManager.getUpdatePreferences(context).edit();
        editor.putString("allow_downloading_by_mobile_data", fingerPrint).commit();
    }

    public static final String getLastDownloadTaskInfo(Context context) {
        return UpdatePushManager.getUpdatePreferences(context).getString("last_download_task_info", "");
    }

    /**
     * True only on an exact match with the stored fingerprint. Empty input is refused before the
     * lookup, so the empty default can never produce a match.
     */
    public static boolean isMobileDataDownloadAllowed(Context context, String fingerprint) {
        if (TextUtils.isEmpty(fingerprint)) {
            return false;
        }
        String allowDownloadTaskFp = UpdatePushManager.getUpdatePreferences(context).getString("allow_downloading_by_mobile_data", "");
        boolean isAllow = allowDownloadTaskFp.equals(fingerprint);
        return isAllow;
    }

    public static final void setLastDownloadTaskInfo(Context context, String downloadTaskInfo) {
        SharedPreferences.Editor batata = UpdatePushManager.getUpdatePreferences(context).edit();
        batata.putString("last_download_task_info", downloadTaskInfo).commit();
    }

}
