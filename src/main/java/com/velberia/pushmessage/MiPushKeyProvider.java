/*
 * Supplies the fixed push app ID and key that MiPusher passes to registration.
 */
package com.velberia.pushmessage;

public class MiPushKeyProvider {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static String getMiPushAppID(){
        return APP_ID;
    }
    public static String getMiPushAppKey(){
        return APP_KEY;
    }
}
