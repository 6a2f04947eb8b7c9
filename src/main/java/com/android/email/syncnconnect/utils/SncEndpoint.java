/*
 * Parcelable value object for one endpoint, holding string attributes plus a list of SncService
 * objects and a list of icon URL strings. The Parcel constructor and writeToParcel handle the same
 * nine values in the same order, and CREATOR routes unparceling through that constructor.
 * mDefaultFlag and mDisplayOrder have no setter or getter, so they only change by being read from
 * a Parcel.
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * \class Endpoint for SyncAndConnect Service
 *
 * Implements the endpoint interface exposed to client
 *
 */
public class SncEndpoint implements Parcelable {

    private String mProvider = null;
    private String mEndpointName = null;
    private String mEndpointId = null;
    /**
     * Both lists start empty rather than null so the Parcel constructor can fill them in place
     * with readTypedList and readStringList.
     */
    private List<SncService> mSncServiceList = new ArrayList<SncService>();
    private List<String> mIconUrlList = new ArrayList<String>();
    private String mEndpointType = null;

    private String mDisplayFlag = null;
    private String mDisplayOrder = null;
    private String mDefaultFlag = null;

    @SuppressWarnings("unused")
    public SncEndpoint() {
    }

    /**
     * Reads id, name, provider, services, icons, display flag, default flag, display order and
     * type. This must mirror writeToParcel exactly, since swapping two reads shifts every later
     * value into the wrong field.
     */
    public SncEndpoint(Parcel parcel) {
        mEndpointId = parcel.readString();
        mEndpointName = parcel.readString();
        mProvider = parcel.readString();
        parcel.readTypedList(mSncServiceList, SncService.CREATOR);
        parcel.readStringList(mIconUrlList);
        mDisplayFlag = parcel.readString();
        mDefaultFlag = parcel.readString();
        mDisplayOrder = parcel.readString();
        mEndpointType = parcel.readString();
    }

    @SuppressWarnings("unused")
    public final void setProvider(String provider) {
        mProvider = provider;
    }

    public final String getProvider() {
        return mProvider;
    }

    @SuppressWarnings("unused")
    public final void setEndpointName(String endpointName) {
        mEndpointName = endpointName;
    }

    public final String getEndpointName() {
        return mEndpointName;
    }


    @SuppressWarnings("unused")
    public void setEndpointId(String endpointId) {
        mEndpointId = endpointId;
    }

    public final String getEndpointId() {
        return mEndpointId;
    }

    @SuppressWarnings("unused")
    public final void setSncServiceList(List<SncService> sncServiceList) {
        // Stores the caller's list itself, not a copy, so later changes to that list show up in
        // this endpoint and in what writeToParcel writes.
        mSncServiceList = sncServiceList;
    }

    public final List<SncService> getSncServiceList() {
        return mSncServiceList;
    }


    @SuppressWarnings("unused")
    public void setIconUrlList(List<String> iconurlList) {
        this.mIconUrlList = iconurlList;
    }

    @SuppressWarnings("unused")
    public final void setDisplayFlag(String displayFlag) {
         mDisplayFlag = displayFlag;
    }


    public final void setEndPointType(String endPointType) {
        mEndpointType = endPointType;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(mEndpointId);
        out.writeString(mEndpointName);
        out.writeString(mProvider);
        out.writeTypedList(mSncServiceList);
        out.writeStringList(mIconUrlList);
        out.writeString(mDisplayFlag);
        out.writeString(mDefaultFlag);
        out.writeString(mDisplayOrder);
        out.writeString(mEndpointType);
    }

    // for de-serialization
    public static final Parcelable.Creator<SncEndpoint> CREATOR
        = new Parcelable.Creator<SncEndpoint>() {
            @Override
            public SncEndpoint createFromParcel(Parcel in) {
                // Rebuilds an endpoint through the Parcel constructor, consuming the values in the
                // order writeToParcel produced them.
                return new SncEndpoint(in);
            }

            @Override
            public SncEndpoint[] newArray(int size) {
                return new SncEndpoint[size];
            }
    };
}
