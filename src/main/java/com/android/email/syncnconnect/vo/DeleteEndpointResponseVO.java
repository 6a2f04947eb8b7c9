/*
 * Result of an endpoint delete: an error bundle plus a list of user endpoints. The list starts
 * empty rather than null, so callers can iterate it without setting it first.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncUserEndpoint;

import java.util.ArrayList;
import java.util.List;

public class DeleteEndpointResponseVO {

    private Bundle mErrorBundle;
    private List<SncUserEndpoint> mUserEndpointList;

    public DeleteEndpointResponseVO() {

        mErrorBundle = null;
        mUserEndpointList = new ArrayList<SncUserEndpoint>();
    }

    /**
     * Keeps the given list by reference; passing null replaces the empty default with null.
     */
    public final void setUserEndpointList(List<SncUserEndpoint> userEndpointList ) {

        mUserEndpointList = userEndpointList;
    }

    public final List<SncUserEndpoint> getUserEndpointList() {

        return mUserEndpointList;
    }

    public void setErrorBundle(Bundle bundle) {

        mErrorBundle = bundle;
    }

    public Bundle getErrorBundle() {

        return mErrorBundle;
    }
}
