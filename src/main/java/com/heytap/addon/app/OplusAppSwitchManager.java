/*
 * Static app-switch settings chosen once at class load, and the callback interface that local
 * observers implement. On the older branch, switchAction and switchPermission are never assigned
 * and remain null. The notify types 1 to 4 and both extra keys are the same on either branch.
 * appSwitchVersion is read from the platform manager that matches the version.
 */
package com.heytap.addon.app;

import com.color.app.ColorAppSwitchManager;
import com.heytap.addon.utils.VersionUtils;

public class OplusAppSwitchManager {

    public static int appSwitchVersion;
    public static int notifyTypeFirst;
    public static int notifyTypeFourth;
    public static int notifyTypeSecond;
    public static int notifyTypeThird;
    public static String switchAction;
    public static String switchInfoKey;
    public static String switchNotifyTypeKey;
    public static String switchPermission;

    static {
        if (VersionUtils.isAtLeastR()) {
            // The only value taken from the newer platform class. The else branch reads the
            // equivalent constant from ColorAppSwitchManager.
            appSwitchVersion = com.oplus.app.OplusAppSwitchManager.APP_SWITCH_VERSION;
            switchAction = "oppo.intent.action.APP_SWITCH";
            switchPermission = "oppo.permission.OPPO_COMPONENT_SAFE";
            switchNotifyTypeKey = "extra_notify_type";
            notifyTypeFirst = 1;
            notifyTypeSecond = 2;
            notifyTypeThird = 3;
            notifyTypeFourth = 4;
            // The key string is kept exactly as written, since receivers look up the extra by this
            // exact text.
            switchInfoKey = "extyra_switch_info";
        } else {
            appSwitchVersion = ColorAppSwitchManager.APP_SWITCH_VERSION;
            switchNotifyTypeKey = "extra_notify_type";
            notifyTypeFirst = 1;
            notifyTypeSecond = 2;
            notifyTypeThird = 3;
            notifyTypeFourth = 4;
            switchInfoKey = "extyra_switch_info";
        }
    }

    /**
     * Callbacks receive the local wrapper types. OplusAppSwitchManager$1 converts platform objects
     * into them before calling these methods.
     */
    public interface OnAppSwitchObserver {

        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }
}
