// Stand-in for the OPLUS standard id SDK (served by no registry): the host has no id service, so the ids are
// unsupported and callers take their own fallback.
package com.oplus.stdid.sdk;

import android.content.Context;

public class StdIDSDK {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static void clear(Context context) {
        initialized = false;
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getVAID(Context context) {
        return null;
    }
}
