/*
 * Result of a second-version profile fetch, holding an SncProfileV2 and an error bundle. Both
 * start null, and each has a matching getter and setter.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncProfileV2;

public class GetProfileV2ResponseVO {
    private SncProfileV2 mSncProfile;
    private Bundle mErrorBundle;

    public GetProfileV2ResponseVO() {
        mSncProfile = null;
        mErrorBundle = null;
    }

    public void setErrorBundle(Bundle errorBundle) {
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }

    public void setSncProfile(SncProfileV2 profile) {
        mSncProfile = profile;
    }

    public SncProfileV2 getSncProfile() {
        return mSncProfile;
    }
}
