// Stand-in for the customer feedback SDK's LogUtil (served by no registry): its error log, handed on to android.util.Log.
package com.customer.feedback.sdk.util;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
