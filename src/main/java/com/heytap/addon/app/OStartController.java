/*
 * Three methods with empty bodies, so calls that OplusAppStartController forwards here have no
 * effect.
 */
package com.heytap.addon.app;

public class OStartController {

    public void appStartMonitor(String str, String str2, String str3, String str4, String str5) {
    }

    public void notifyPreventIndulge(String str) {
    }

    public void preventStartMonitor(String str, String str2, String str3, String str4, String str5) {
    }
}
