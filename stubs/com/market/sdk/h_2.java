// Stand-in for the Xiaomi market self-update SDK (com.market.sdk, served by no registry), under the decompiler's names
// that AboutFragment uses: the update agent. The market's update server is not there: every check ends, on the main
// thread, with NO_UPDATE and no update info, and nothing is downloaded or installed.
package com.market.sdk;

import android.os.Handler;
import android.os.Looper;

public class h_2 {
    /** The update is offered. */
    public static final int UPDATE_AVAILABLE = 0;
    /** The installed version is the latest the check knows of. */
    public static final int NO_UPDATE = 1;

    private static XiaomiUpdateListener sListener;
    private static ServerType sServerType = ServerType.PRODUCT;

    /** Sets the server the checks ask. */
    public static void l(ServerType serverType) {
        sServerType = serverType;
    }

    /** Sets the listener of the checks' results; null stops reporting. */
    public static void m(XiaomiUpdateListener listener) {
        sListener = listener;
    }

    /** Checks the package for an update: no update is found. */
    public static void n(boolean silent, String packageName) {
        new Handler(Looper.getMainLooper()).post(() -> {
            XiaomiUpdateListener listener = sListener;
            if (listener != null) {
                listener.a(NO_UPDATE, null);
            }
        });
    }

    /** Starts the offered update: none is ever offered, so nothing starts. */
    public static void i() {
    }
}
