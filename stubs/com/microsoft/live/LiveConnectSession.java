// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

import java.util.Date;

/** A signed-in session's tokens; the stand-in never signs in, so none is made by it. */
public class LiveConnectSession {
    private final String mAccessToken;
    private final String mRefreshToken;
    private final Date mExpiresIn;

    public LiveConnectSession(String accessToken, String refreshToken, Date expiresIn) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mExpiresIn = expiresIn;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public Date getExpiresIn() {
        return mExpiresIn;
    }
}
