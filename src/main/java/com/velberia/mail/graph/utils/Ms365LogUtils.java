/*
 * Static logging facade that forwards messages to a single listener installed by initListener;
 * until one is set, every message is dropped. d and dNetLog differ only in tag, and e also passes
 * the throwable and its text.
 */
package com.velberia.mail.graph.utils;

public class Ms365LogUtils {

    public static final String TAG = "ms365Log";
    public static final String NET_LOG = "ms365NetLog";

    public static GraphLogListener logListener = null;


    public static void initListener(GraphLogListener listener) {
        logListener = listener;
    }


    public static void d(String msg) {
        if (logListener != null) {
            logListener.onLog(TAG, msg);
        }
    }

    public static void dNetLog(String msg) {
        if (logListener != null) {
            logListener.onLog(NET_LOG, msg);
        }
    }

    /**
     * Only a mask is appended, "*****" for a non-null object and nothing for null, so the value
     * itself never reaches the listener.
     */
    public static void dSensitive(String msg, Object obj) {
        msg += getSensitiveInfo(obj);
        d(msg);
    }

    public static void e(String msg, Throwable throwable) {
        // A null throwable is sent with empty tips.
        String tips = throwable == null ? "" : throwable.toString();
        if (logListener != null) {
            logListener.onLog(TAG, msg, tips, throwable);
        }
    }

    public static String getSensitiveInfo(Object obj) {
        if (obj == null) {
            return "";
        } else {
            return "*****";
        }
    }


    public interface GraphLogListener {
        void onLog(String logTag, String msg);

        void onLog(String logTag, String msg, String tips, Throwable tr);
    }


}
