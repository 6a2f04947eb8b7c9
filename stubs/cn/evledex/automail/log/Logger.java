// Stand-in for the log of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry): writes to the
// platform log, the debug lines only while NativeMailActivationSDK.enableLog(true) is on.
package cn.evledex.automail.log;

import android.util.Log;

import cn.evledex.automail.NativeMailActivationSDK;

public final class Logger {
    private static final String TAG = "Automail";

    private Logger() {
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        if (NativeMailActivationSDK.debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
