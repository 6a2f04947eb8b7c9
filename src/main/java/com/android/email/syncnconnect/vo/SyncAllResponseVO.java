/*
 * Result of a sync-all request: a list of per-service info plus an error bundle. The list starts
 * empty rather than null.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class SyncAllResponseVO {

    private List<SncServiceInfo> mSncServiceInfoList;
    private Bundle mErrorBundle;

    public SyncAllResponseVO() {

        mSncServiceInfoList = new ArrayList<SncServiceInfo>();
        mErrorBundle = null;
    }

    public void setErrorBundle(Bundle errorBundle) {
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }

    /**
     * Keeps the caller's list by reference, so the caller's later edits show up through the
     * getter.
     */
    public void setSncServiceInfoList(List<SncServiceInfo> sncServiceInfoList) {

        mSncServiceInfoList = sncServiceInfoList;
    }

    public List<SncServiceInfo> getSncServiceInfoList() {
        return mSncServiceInfoList;
    }
}
