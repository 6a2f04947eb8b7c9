// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

public class LiveAuthException extends Exception {
    private final String mError;

    public LiveAuthException(String error, String message) {
        super(message);
        mError = error;
    }

    public String getError() {
        return mError;
    }
}
