/*
 * Holds one login step's result: the service status code, which is INVALID until set, and session
 * data, which stays null except after a successful session step.
 */
package com.amazon.syncadapter;

public class YahooAuthResponse {
    private int mAuthStatusCode = YahooAuthStatusCodes.INVALID;
    private SessionData mSessionData;

    public void setSessionData(final SessionData sessionData) {
        this.mSessionData = sessionData;
    }

    public SessionData getSessionData() {
        return mSessionData;
    }

    public void setAuthStatusCode(final int statusCode) {
        this.mAuthStatusCode = statusCode;
    }

    public int getAuthStatusCode() {
        return mAuthStatusCode;
    }
}
