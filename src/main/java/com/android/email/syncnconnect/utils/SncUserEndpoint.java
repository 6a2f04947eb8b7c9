/*
 * Holds one user endpoint's descriptive strings and its list of SncService entries, with plain
 * getters and setters, and moves them between components as a Parcelable. writeToParcel writes the
 * eight strings and then the service list. The Parcel constructor reads them back in that exact
 * order and refills the list through SncService.CREATOR, so the two sequences must change
 * together.
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds a user endpoint and its services.
 */
public class SncUserEndpoint implements Parcelable{
    private String mUserName = null;
    private String mUserEndpointId = null;
    private String mProvider = null;
    private String mEndpointId = null;
    private String mDisplayOrder = null;
    private String mDefaultFlag = null;
    private String mAccountName = null;
    private String mDisplayName = null;
    /**
     * Starts as an empty list, so a new or unparcelled endpoint does not begin with a null list;
     * the Parcel constructor fills this same instance.
     */
    private List<SncService> mSncServiceList = new ArrayList<SncService>();

    public SncUserEndpoint(){
       // intentionally empty
    }
    // Creates SncUserEndpoint from a Parcel
    public SncUserEndpoint(final android.os.Parcel in){
        mDefaultFlag = in.readString();
        mDisplayOrder = in.readString();
        mEndpointId = in.readString();
        mProvider = in.readString();
        mUserEndpointId = in.readString();
        mUserName = in.readString();
        mAccountName = in.readString();
        mDisplayName = in.readString();
        in.readTypedList(mSncServiceList, SncService.CREATOR);
    }

    final public void setProvider(final String provider) {
        this.mProvider = provider;
    }

    final public String getProvider() {
        return mProvider;
    }

    final public void setEndpointId(final String endpointId) {
        this.mEndpointId = endpointId;
    }

    final public String getEndpointId() {
        return mEndpointId;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here and in
     * the next writeToParcel.
     */
    final public void setSncServiceList(final List<SncService> sncServiceList) {
        this.mSncServiceList = sncServiceList;
    }

    /**
     * Returns the live list, not a copy; a caller that modifies it changes this endpoint.
     */
    final public List<SncService> getSncServiceList() {
        return mSncServiceList;
    }

    final public void setUserName(final String userName) {
        this.mUserName = userName;
    }

    final public String getUserName() {
        return mUserName;
    }

    final public void setUserEndpointId(final String userEndpointId) {
        this.mUserEndpointId = userEndpointId;
    }

    final public String getUserEndpointId() {
        return mUserEndpointId;
    }

    final public void setDisplayOrder(final String displayOrder) {
        this.mDisplayOrder = displayOrder;
    }

    final public String getDisplayOrder() {
        return mDisplayOrder;
    }

    final public void setDefaultFlag(final String defaultFlag) {
        this.mDefaultFlag = defaultFlag;
    }

    final public String getDefaultFlag() {
        return mDefaultFlag;
    }

    final public void setAccountName(final String accountName) {
        this.mAccountName = accountName;
    }

    final public String getAccountName() {
        return mAccountName;
    }

    final public void setDisplayName(final String displayName) {
        this.mDisplayName = displayName;
    }

    final public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    final public int describeContents() {
        // Returns 0, which flags no file descriptors in the marshalled form.
        return 0;
    }

    @Override
    final public void writeToParcel(Parcel dest, int flags) {
        // The order starts with the default flag rather than following the field declarations; the
        // Parcel constructor reads in this same order, so both must change together.
        dest.writeString(mDefaultFlag);
        dest.writeString(mDisplayOrder);
        dest.writeString(mEndpointId);
        dest.writeString(mProvider);
        dest.writeString(mUserEndpointId);
        dest.writeString(mUserName);
        dest.writeString(mAccountName);
        dest.writeString(mDisplayName);
        // Writes each service with its own writeToParcel; on the reading side readTypedList with
        // SncService.CREATOR matches it.
        dest.writeTypedList(mSncServiceList);
    }

    public static final Parcelable.Creator<SncUserEndpoint> CREATOR = new Parcelable.Creator<SncUserEndpoint>() {

        @Override
        public SncUserEndpoint createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor so the read order is defined in one place only.
            return new SncUserEndpoint(source);
        }

        @Override
        public SncUserEndpoint[] newArray(int size) {
            return new SncUserEndpoint[size];
        }

    };
}
