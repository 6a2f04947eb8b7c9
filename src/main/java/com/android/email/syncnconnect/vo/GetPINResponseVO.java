/*
 * Result of a PIN request, holding the PIN string and an error bundle. Both are null until set, so
 * callers should check them before use.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

public class GetPINResponseVO {

    private String mPIN;
    private Bundle mErrorBundle;

    public GetPINResponseVO() {

        mPIN = null;
        mErrorBundle = null;
    }

    public final void setPIN(String PIN) {

        mPIN = PIN;
    }

    public final String getPIN() {

        return mPIN;
    }

    public void setErrorBundle(Bundle errorBundle) {
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }

}
