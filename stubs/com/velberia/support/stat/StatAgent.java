// Stand-in for the front of the WPS build's statistics SDK (its upload service can't be had, and no registry serves
// the SDK): it keeps the configuration and the user's consent, and sends nothing.
package com.velberia.support.stat;

public class StatAgent {
    private static StatConfig sConfig;
    private static boolean sAccepted;

    public static void init(StatConfig config) {
        sConfig = config;
    }

    public static void accept() {
        sAccepted = true;
    }

    public static void refuse() {
        sAccepted = false;
    }

    public static void onSimpleEvent(String eventName) {
    }

    public static void onEvent(EventParcel event) {
    }

    public static void onResume(String page) {
    }

    public static void onPause(String page) {
    }

    public static void updateAppParam(String key, String value) {
    }
}
