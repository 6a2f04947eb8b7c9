/*
 * Carries one service record as nine nullable strings that are filled through setters and moved
 * between components as a Parcelable. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, which CREATOR calls, reads them back in that same order, so the two sequences must
 * stay aligned whenever a field is added or moved.
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds Service Info data.
 */
public class SncServiceInfo implements Parcelable{

    /**
     * Every field starts null and stays null unless a setter or the Parcel constructor assigns it;
     * writeString and readString carry a null through unchanged.
     */
    private String mJobId = null;
    private String mOperationId = null;
    private String mProviderId = null;
    private String mProviderSrvcDetailsId = null;
    private String mReqUserEmail = null;
    private String mReturnCode = null;
    private String mServiceId = null;
    private String mSourceProviderId = null;
    private String mUserEndpointId = null;

    public SncServiceInfo(){
        // Intentionally left blank.
    }
    // Creates SncServiceInfo from a Parcel
    public SncServiceInfo(final android.os.Parcel in){
        mJobId = in.readString();
        mOperationId = in.readString();
        mProviderId = in.readString();
        mProviderSrvcDetailsId = in.readString();
        mReqUserEmail = in.readString();
        mReturnCode = in.readString();
        mServiceId = in.readString();
        mSourceProviderId = in.readString();
        mUserEndpointId = in.readString();
    }

    public void setJobId(final String jobId){
        mJobId = jobId;
    }

    public void setOperationId(final String operationId){
        mOperationId = operationId;
    }

    public void setProviderId(final String providerId){
        mProviderId = providerId;
    }

    public void setProviderSrvcDetailsId(final String providerSrvcDetailsId){
        mProviderSrvcDetailsId = providerSrvcDetailsId;
    }

    public void setReqUserEmail(final String reqUserEmail){
        mReqUserEmail = reqUserEmail;
    }

    public void setReturnCode(final String returnCode){
        mReturnCode = returnCode;
    }

    public void setServiceId(final String serviceId){
        mServiceId = serviceId;
    }

    public void setSourceProviderId(final String sourceProviderId){
        mSourceProviderId = sourceProviderId;
    }

    public void setUserEndpointId(final String userEndpointId){
        mUserEndpointId = userEndpointId;
    }

    @Override
    public final int describeContents() {
        // Returns 0 because the object marshals only strings and so flags no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads: job, operation, provider,
        // provider service details, requesting user email, return code, service, source provider,
        // then user endpoint.
        dest.writeString(mJobId);
        dest.writeString(mOperationId);
        dest.writeString(mProviderId);
        dest.writeString(mProviderSrvcDetailsId);
        dest.writeString(mReqUserEmail);
        dest.writeString(mReturnCode);
        dest.writeString(mServiceId);
        dest.writeString(mSourceProviderId);
        dest.writeString(mUserEndpointId);
    }

    public static final Parcelable.Creator<SncServiceInfo> CREATOR = new Parcelable.Creator<SncServiceInfo>() {

        @Override
        public SncServiceInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor so the read order is defined in one place only.
            return new SncServiceInfo(source);
        }

        @Override
        public SncServiceInfo[] newArray(int size) {
            return new SncServiceInfo[size];
        }
    };
}
