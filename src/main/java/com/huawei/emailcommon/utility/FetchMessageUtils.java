/*
 * Tracks which message ids are being fetched, and asks the email content provider either to fetch
 * a partially loaded message or to report that a fetch failed. The in-flight ids sit in a static
 * Vector, and every access locks on that Vector, so add, check and remove can be called from
 * different threads. fetchMessage and notifyUI go through ContentResolver.call, using method names
 * and Bundle keys that the provider must recognise.
 */
package com.huawei.emailcommon.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;

import java.util.Vector;

public class FetchMessageUtils {
    /**
     * Duplicates are kept: adding an id twice and removing it once still leaves it reported as
     * fetching.
     */
    private static Vector<Long> sFetchingMessages = new Vector<Long>();

    public static void addMessageToFetch(Long messageId) {
        synchronized (sFetchingMessages) {
            sFetchingMessages.add(messageId);
        }
    }

    public static boolean isFetching(Long messageId) {
        synchronized (sFetchingMessages) {
            return sFetchingMessages.contains(messageId);
        }
    }

    public static void removeFetch(Long messageId) {
        synchronized (sFetchingMessages) {
            sFetchingMessages.remove(messageId);
        }
    }

    public static boolean fetchMessage(int status, Uri uri, long messageId, Context context) {
        if (uri == null || context == null) {
            LogUtils.w("FetchMessageUtils", "fetchMessage->" + "can not fetch with null param!");
            return false;
        }
        Bundle result = null;
        // only partially loaded messages are fetched
        if (2 == status) {
            // Any other status leaves result null, so the method logs and returns false.
            try {
                Bundle params = new Bundle();
                // Parses the account id from the URI's last path segment, so a URI ending in /7
                // gives 7. A non-numeric or missing segment throws NumberFormatException, which is
                // logged and ends in false.
                params.putLong("accountId",
                        Long.parseLong(uri.getLastPathSegment()));
                params.putLong("messageId", messageId);
                result = context.getContentResolver().call(uri, "fetchEasMessage", null, params);
            } catch (NumberFormatException ex) {
                LogUtils.e("FetchMessageUtils", "fetchMessage->ex:", ex);
            }

        }
        if (result == null) {
            LogUtils.w("FetchMessageUtils", "fetchMessage->" + "fetch without "
                    + "result from call!");
            return false;
        }
        // A result bundle without "canFetch" counts as false.
        return result.getBoolean("canFetch", false);
    }

    /**
     * notify the fetch message fail.
     */
    public static void notifyUI(Context ctx, long messageId, int status) {
        Bundle resultBundle = new Bundle();
        resultBundle.putLong("messageId", messageId);
        resultBundle.putInt("result", status);
        ctx.getContentResolver().call(EmailContent.CONTENT_URI, "fetchEasMessageFailed", null, resultBundle);
    }
}
