package com.android.email.provider;

/**
 * Written from its callers: a directory search that failed. Its error is the server's search status, or the HTTP
 * status of a refused command, or -1 when the server could not be reached.
 */
public class GalError extends GalResult {
    private final int mError;

    public GalError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }
}
