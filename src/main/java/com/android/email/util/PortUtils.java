/*
 * Parses a port number from text and checks it against the range 1 to 65535; text that cannot be
 * parsed becomes 0, which isValid rejects.
 */
package com.android.email.util;

import android.text.TextUtils;

import com.amazon.pim.logging.Logging;

public class PortUtils {

    private static final String TAG = PortUtils.class.getSimpleName();
    private static final int LOWEST_VALID_PORT = 1;
    private static final int HIGHEST_VALID_PORT = 65535;

    public static int getPort(CharSequence portText) {
        // 0 is the fallback for null, empty or non-numeric text: "abc" gives 0 and isValid(0) is
        // false, while "8080" gives 8080, which is valid.
        int port = 0;
        if (!TextUtils.isEmpty(portText)) {
            try {
                port = Integer.parseInt(portText.toString());
            } catch (NumberFormatException nfe) {
                Logging.exception(TAG, nfe, "Port is not a valid integer");
            }
        }
        return port;
    }

    public static boolean isValid(int port) {
        return port >= LOWEST_VALID_PORT && port <= HIGHEST_VALID_PORT;
    }
}
