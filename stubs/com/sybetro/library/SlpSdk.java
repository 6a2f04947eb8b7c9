/*
 * Stand-in for the SLP SDK's entry class (com.sybetro.library.SlpSdk), which is not served by any registry.
 * It keeps only what the program calls: starting the SDK with a context and asking whether it has started, and the
 * app key, which this program gives the SDK none of.
 */
package com.sybetro.library;

import android.content.Context;

public final class SlpSdk {
    private static volatile Context sContext;

    private SlpSdk() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInit() {
        return sContext != null;
    }

    public static String getAppKey() {
        return null;
    }
}
