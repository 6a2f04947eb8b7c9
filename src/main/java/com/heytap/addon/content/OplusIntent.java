package com.heytap.addon.content;

import com.heytap.addon.utils.VersionUtils;

public class OplusIntent {

    public static String mediaPreSharedAction;
    public static String mediaScanAllAction;
    public static String screenShotAction;
    public static String skinChangedAction;

    static {
        // Both branches assign the same four action strings, so the values do not depend on
        // VersionUtils.isAtLeastR(). Only mediaPreSharedAction uses the android.intent prefix.
        if (VersionUtils.isAtLeastR()) {
            mediaScanAllAction = "oppo.intent.action.MEDIA_SCAN_ALL";
            skinChangedAction = "oppo.intent.action.SKIN_CHANGED";
            mediaPreSharedAction = "android.intent.action.MEDIA_PRE_SHARED";
            screenShotAction = "oppo.intent.action.SCREEN_SHOT";
        } else {
            mediaScanAllAction = "oppo.intent.action.MEDIA_SCAN_ALL";
            skinChangedAction = "oppo.intent.action.SKIN_CHANGED";
            mediaPreSharedAction = "android.intent.action.MEDIA_PRE_SHARED";
            screenShotAction = "oppo.intent.action.SCREEN_SHOT";
        }
    }
}
