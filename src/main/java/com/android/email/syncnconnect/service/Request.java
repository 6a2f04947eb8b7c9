/*
 * Holds one API request for the SyncConnect service: an APIRequestType that starts as
 * INVALID_REQUEST, and an optional Bundle that stays null until setData is called. The
 * PendingRequestQueue helpers call setType first, then setData for types that carry a payload, and
 * then add the request to the queue. The is* predicates look only at the stored type, so they give
 * the same answer whether or not a Bundle was attached.
 */
package com.android.email.syncnconnect.service;

import android.os.Bundle;

import com.android.email.EmailLog;
import com.android.email.syncnconnect.utils.SyncConnectConstants.APIRequestType;

/**
 *
 * Request object for SyncConnect Service. Each individual
 * request object will have one request and associated UserInfo
 * object
 *
 */
public class Request {

    /**
     * Because of this default, a request whose type was never set is rejected by isAuth3Api and
     * matches none of the other predicates.
     */
    private APIRequestType mType = APIRequestType.INVALID_REQUEST;
    private Bundle mData = null;

    public final APIRequestType getType() {
        return mType;
    }

    public final void setType(APIRequestType type) {
        EmailLog.v("Request", "Adding into RequestQueue :: " + type);
        this.mType = type;
    }

    public final Bundle getData() {
        return mData;
    }

    public final void setData(Bundle data) {
        this.mData = data;
    }

    /**
     * Works from an exclusion list: every type except the seven named here returns true. For
     * example, GET_PROFILE gives true, while GET_TOKEN or an unset request gives false, and any
     * type not listed counts as true.
     */
    public final boolean isAuth3Api() {
        boolean auth3Api = false;
        APIRequestType mReqType = this.getType();

        if (
            (mReqType != APIRequestType.INVALID_REQUEST) &&
            (mReqType != APIRequestType.GET_PIN) &&
            (mReqType != APIRequestType.VERIFY_DEVICE) &&
            (mReqType != APIRequestType.GET_TOKEN) &&
            (mReqType != APIRequestType.DEACTIVATE_SNC) &&
            (mReqType != APIRequestType.VALIDATE_TOKEN) &&
            (mReqType != APIRequestType.PROCESS_SMS)
        ) {
            auth3Api = true;
        }
        return auth3Api;
    }

    public final boolean isAddEndpoint() {
        boolean isAddEndpoint = false;
        APIRequestType mReqType = this.getType();

        if  (mReqType == APIRequestType.ADD_ENDPOINT) {
            isAddEndpoint = true;
        }
        return isAddEndpoint;
    }

    /**
     * GET_USER_ENDPOINTS_BG is a different constant from the GET_USER_ENDPOINTS queued by
     * addGetUserEndpointsRequestOnQueue, so requests from that helper return false here.
     */
    public final boolean isGetUserEndpointsBg() {
        boolean isGetUserEndpointsBg = false;
        APIRequestType mReqType = this.getType();

        if  (mReqType == APIRequestType.GET_USER_ENDPOINTS_BG) {
            isGetUserEndpointsBg = true;
        }
        return isGetUserEndpointsBg;
    }


    public final boolean isValidateToken() {
        boolean isVt = false;
        APIRequestType mReqType = this.getType();

        if  (mReqType == APIRequestType.VALIDATE_TOKEN) {
            isVt = true;
        }
        return isVt;
    }


    public final boolean isProcessSms() {
        boolean isSms = false;
        APIRequestType mReqType = this.getType();

        if  (mReqType == APIRequestType.PROCESS_SMS) {
            isSms = true;
        }
        return isSms;
    }

    public final boolean isGetToken() {
        boolean isToken = false;
        APIRequestType mReqType = this.getType();

        if  (mReqType == APIRequestType.GET_TOKEN) {
            isToken = true;
        }
        return isToken;
    }
}
