/*
 * Immutable pair of a session token and a cookie string, set once in the constructor and only read
 * back.
 */
package com.amazon.syncadapter;

public class SessionData {
    private String mCookies;
    private String mToken;

    public SessionData(String token, String cookies) {
        mToken = token;
        mCookies = cookies;
    }

    public String getToken() {
        return mToken;
    }

    public String getCookies() {
        return mCookies;
    }

}
