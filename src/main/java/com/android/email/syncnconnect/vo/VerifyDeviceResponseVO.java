/*
 * Result of device verification, holding two endpoint lists, a registration flag and an error
 * bundle. Both lists start empty rather than null. The flag is not set in the constructor, so it
 * keeps Java's default of false until setRegistered is called.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncUserEndpoint;

import java.util.ArrayList;
import java.util.List;

public class VerifyDeviceResponseVO {

    private Bundle mErrorBundle;
    private List<SncEndpoint> mEndpointList;
    private List<SncUserEndpoint> mUserEndpointList;
    /**
     * Left at the field default, false, until setRegistered changes it.
     */
    private boolean mIsRegistered;

    public VerifyDeviceResponseVO() {

        mErrorBundle = null;
        mEndpointList = new ArrayList<SncEndpoint>();
        mUserEndpointList = new ArrayList<SncUserEndpoint>();
    }

    /**
     * Stores the caller's list by reference; passing null replaces the empty default.
     */
    public final void setEndpointList(List<SncEndpoint> endpointList ) {

        mEndpointList = endpointList;
    }

    public final List<SncEndpoint> getEndpointList() {

        return mEndpointList;
    }

    /**
     * Stores the caller's list by reference, like setEndpointList.
     */
    public final void setUserEndpointList(List<SncUserEndpoint> userEndpointList ) {

        mUserEndpointList = userEndpointList;
    }

    public final List<SncUserEndpoint> getUserEndpointList() {

        return mUserEndpointList;
    }

    public final void setRegistered(boolean isRegistered) {

        mIsRegistered = isRegistered;
    }

    public final boolean isRegistered() {

        return mIsRegistered;
    }

    public void setErrorBundle(Bundle bundle) {

        mErrorBundle = bundle;
    }

    public Bundle getErrorBundle() {

        return mErrorBundle;
    }

}
