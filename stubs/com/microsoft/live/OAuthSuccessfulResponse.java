// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

public class OAuthSuccessfulResponse implements OAuthResponse {
    private final String mAccessToken;
    private final String mRefreshToken;
    private final int mExpiresIn;

    public OAuthSuccessfulResponse(String accessToken, String refreshToken, int expiresIn) {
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

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public boolean hasExpiresIn() {
        return mExpiresIn > 0;
    }
}
