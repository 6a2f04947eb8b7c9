package com.amazon.syncadapter.models;

import android.text.TextUtils;

import com.google.api.client.util.Key;

public class PropStat {

    @Key(value = GenericDavConstants.Namespace.DAV + ":status")
    private String mStatus;
    @Key(value = "d:status")
    private String mAltStatus;

    /**
     * Unlike toString, an empty D:status also falls back to d:status. Returns -1 when both are
     * empty.
     */
    public int getStatusCode() {
        /*
         * Spec says status message is of the format:
         * HTTP-Version SP Status-Code SP Reason-Phrase
         * e.g. HTTP/1.1 404 Not found
         * We only care about the Status-Code
         */
        final String status = TextUtils.isEmpty(mStatus) ? mAltStatus : mStatus;
        if (TextUtils.isEmpty(status) == false) {
            final String[] parts = status.split(" ");
            // A line of three or more parts is accepted, since the reason phrase may hold spaces.
            // HTTP/1.1 200 OK returns 200, and fewer space-separated parts return -1. A
            // non-numeric middle part throws NumberFormatException.
            if (parts.length >= 3) {
                // Return the status code
                return Integer.parseInt(parts[1]);
            }
        }

        // Return a failure code
        return -1;
    }

    @Override
    public String toString() {
        return "status=" + (mStatus == null ? mAltStatus : mStatus);
    }
}
