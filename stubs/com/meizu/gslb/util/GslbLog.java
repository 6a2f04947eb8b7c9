// Stand-in for the Meizu GSLB SDK's log (com.meizu.gslb.util, served by no registry), on the platform's log.
package com.meizu.gslb.util;

import android.util.Log;

public class GslbLog {

    public static void w(String msg) {
        Log.w("Gslb", msg);
    }
}
