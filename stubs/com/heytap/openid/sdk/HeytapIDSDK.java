// Stand-in for the HeyTap OpenID SDK (served by no registry): the host has no OpenID service, so once initialised it
// reports the ids as unsupported and callers fall back to their own device id.
package com.heytap.openid.sdk;

import android.content.Context;

public class HeytapIDSDK {
    public static volatile boolean isInit;

    public static void init(Context context) {
        isInit = true;
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getOUID(Context context) {
        return null;
    }
}
