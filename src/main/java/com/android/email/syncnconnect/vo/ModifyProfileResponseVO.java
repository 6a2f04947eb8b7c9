/*
 * Result of a profile change, holding a success flag that defaults to false and an error bundle
 * that starts null.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

public class ModifyProfileResponseVO {

    private boolean mIsSuccess;
    private Bundle mErrorBundle;

    public ModifyProfileResponseVO() {

        mIsSuccess = false;
        mErrorBundle = null;
    }

    public void setErrorBundle(Bundle errorBundle) {
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }

}
