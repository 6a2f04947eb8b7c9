/*
 * Result of a token request, holding the token, its expiry date and an error bundle. The expiry
 * date is kept as a raw string and is not parsed here.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

public class GetTokenResponseVO {

    private String mToken;
    private String mExpiryDate;
    private Bundle mErrorBundle;

    public GetTokenResponseVO() {

        mToken = null;
        mExpiryDate = null;
        mErrorBundle = null;
    }

    public final void setToken(String token) {

        mToken = token;
    }

    public final String getToken() {

        return mToken;
    }

    /**
     * Stored exactly as given; no format check is made on the expiry string.
     */
    public final void setExpiryDate(String expiryDate) {

        mExpiryDate = expiryDate;
    }

    public final String getExpiryDate() {

        return mExpiryDate;
    }

    public void setErrorBundle(Bundle bundle) {

        mErrorBundle = bundle;
    }

    public Bundle getErrorBundle() {

        return mErrorBundle;
    }
}
