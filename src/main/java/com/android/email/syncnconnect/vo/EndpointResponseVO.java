/*
 * Result of a single-endpoint request: one user endpoint and one error bundle. Both start null and
 * stay null until a setter fills them.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncUserEndpoint;

public class EndpointResponseVO {

    private Bundle mErrorBundle;
    private SncUserEndpoint mSncUserEndpoint;
    public EndpointResponseVO() {

        mErrorBundle = null;
        mSncUserEndpoint = null;
    }

   public void setErrorBundle(Bundle bundle) {
        mErrorBundle = bundle;
   }

   public Bundle getErrorBundle() {
       return mErrorBundle;
   }

   public void setSncUserEndpoint(SncUserEndpoint sncUserEndpoint) {
       mSncUserEndpoint = sncUserEndpoint;
   }

   public SncUserEndpoint getSncUserEndpoint() {

       return mSncUserEndpoint;
   }
}
