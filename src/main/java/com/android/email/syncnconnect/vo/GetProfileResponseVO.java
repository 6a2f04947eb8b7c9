/*
 * Result of a profile fetch, holding the profile and an error bundle. Both start null, and this
 * class offers only setters for them.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncProfile;

public class GetProfileResponseVO {

    private SncProfile mSncProfile;
    private Bundle mErrorBundle;

    public GetProfileResponseVO() {

        mSncProfile = null;
        mErrorBundle = null;
    }

    public void setErrorBundle(Bundle errorBundle) {
        mErrorBundle = errorBundle;
    }

    public void setSncProfile(SncProfile profile) {
        mSncProfile = profile;
    }
}
