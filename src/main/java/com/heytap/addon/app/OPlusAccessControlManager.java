/*
 * Holds version-dependent static settings and an adapter from the platform observer stub to the
 * local IOplusAccessControlObserver. The static initializer runs once, when the class is first
 * loaded, and picks its values from VersionUtils.isAtLeastR(). On the older branch, encryptType
 * and hideType are never assigned and stay null. The key and default are the same on both
 * branches. Only userCurrent is read from a different platform class in each branch.
 */
package com.heytap.addon.app;

import com.color.app.ColorAccessControlManager;
import com.heytap.addon.utils.VersionUtils;
import com.oplus.app.OplusAccessControlInfo;

public class OPlusAccessControlManager {

    public static String encryptType;
    public static String hideType;
    public static int lockEnabledDefault;
    public static String lockEnabledKey;
    public static int userCurrent;

    static {
        if (VersionUtils.isAtLeastR()) {
            encryptType = "type_encrypt";
            hideType = "type_hide";
            userCurrent = com.oplus.app.OPlusAccessControlManager.USER_CURRENT;
            lockEnabledKey = "access_control_lock_enabled";
            lockEnabledDefault = 1;
        } else {
            userCurrent = ColorAccessControlManager.USER_CURRENT;
            lockEnabledKey = "access_control_lock_enabled";
            lockEnabledDefault = 1;
        }
    }

    /**
     * An inner (non-static) class, so each instance needs an enclosing OPlusAccessControlManager.
     * It always extends the newer platform stub, whatever the version check returns.
     */
    class OplusAccessControlObserver extends com.oplus.app.IOplusAccessControlObserver.Stub {

        private IOplusAccessControlObserver observer;

        /**
         * The observer is not checked for null, so a null here makes every callback throw
         * NullPointerException.
         */
        OplusAccessControlObserver(IOplusAccessControlObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onEncryptEnableChange(boolean enable) {
            observer.onEncryptEnableChange(enable);
        }

        /**
         * The platform's OplusAccessControlInfo is discarded because the local callback takes no
         * arguments.
         */
        @Override
        public void onEncryptStateChange(OplusAccessControlInfo info) {
            observer.onEncryptStateChange();
        }

        @Override
        public void onHideEnableChange(boolean enable) {
            observer.onHideEnableChange(enable);
        }

        /**
         * As with the encrypt state, the info argument is not passed on.
         */
        @Override
        public void onHideStateChange(OplusAccessControlInfo info) {
            observer.onHideStateChange();
        }
    }
}
