package com.amazon.pim.platform;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Amazon PIM platform's helper that opens connections to Amazon's device
 * services signed with the device's Amazon account. This host has no such account: no connection
 * can be signed, so none is opened.
 */
public class AuthenticatedURLConnectionHelper {
    private static AuthenticatedURLConnectionHelper sInstance;

    private AuthenticatedURLConnectionHelper() {
    }

    public static synchronized AuthenticatedURLConnectionHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthenticatedURLConnectionHelper();
        }
        return sInstance;
    }

    public HttpURLConnection openConnection(URL url) throws IOException {
        throw new IOException("No Amazon account on this device to sign a request to " + url);
    }
}
