/*
 * A platform stub whose three calls are forwarded to an OStartController field. Each call is
 * guarded by a null check, so it does nothing while that field is null.
 */
package com.heytap.addon.app;

import com.oplus.app.IOplusAppStartController;

public class OplusAppStartController extends IOplusAppStartController.Stub {

    /**
     * The target of the forwarded calls. While it is null, each stub method returns without doing
     * anything.
     */
    private OStartController controller;

    @Override
    public void appStartMonitor(String str, String str2, String str3, String str4, String str5) {
        // Skips forwarding when controller is null, instead of throwing NullPointerException.
        if (controller != null) {
            controller.appStartMonitor(str, str2, str3, str4, str5);
        }
    }

    @Override
    public void notifyPreventIndulge(String str) {
        if (controller != null) {
            controller.notifyPreventIndulge(str);
        }
    }

    @Override
    public void preventStartMonitor(String str, String str2, String str3, String str4, String str5) {
        if (controller != null) {
            controller.preventStartMonitor(str, str2, str3, str4, str5);
        }
    }
}
