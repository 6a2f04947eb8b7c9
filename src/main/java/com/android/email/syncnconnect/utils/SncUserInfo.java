/*
 * Carries one user's credentials, endpoint identifiers, provider and service list between Android
 * components by flattening them into a Parcel. To send an instance, build it with the no-argument
 * constructor and the setters, then let writeToParcel flatten it. On the receiving side, CREATOR
 * calls the Parcel constructor, which must read values back in the same order writeToParcel wrote
 * them. The order of the member declarations does not decide the wire order.
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable holder of one user's account details and services. The seven strings, the service
 * list and the three boolean flags go through a parcel.
 */
public class SncUserInfo implements Parcelable {

    private String mUserName;
    private String mPassword;
    private String mAccountName;
    private String mDisplayName;
    private String mUserEndpointId;

    private String mProvider;
    private String mEndpointId;

    private boolean mModifyPassword;
    private boolean mModifySettings;

    private boolean mRefreshCookie;

    /**
     * Starts as an empty list in both constructors, but setSncServiceList can replace it with any
     * list, including null.
     */
    private List<SncService> mSncServiceList;

    public SncUserInfo() {
        mUserName = null;
        mPassword = null;
        mAccountName = null;
        mDisplayName = null;
        mUserEndpointId = null;
        mProvider = null;
        mEndpointId = null;
        mModifyPassword = false;
        mModifySettings = false;
        mRefreshCookie = false;
        mSncServiceList = new ArrayList<SncService>();
    }

    /**
     * Reads the values in writeToParcel's order, which differs from the declaration order:
     * endpoint id and provider come before the user endpoint id. If one read falls out of step,
     * every later value is read from the wrong slot.
     */
    public SncUserInfo(Parcel in) {

        // Created before reading because readTypedList fills an existing list.
        mSncServiceList = new ArrayList<SncService>();
        mUserName = in.readString();
        mPassword = in.readString();
        mEndpointId = in.readString();
        mProvider = in.readString();
        mUserEndpointId = in.readString();
        mAccountName = in.readString();
        mDisplayName = in.readString();
        in.readTypedList(mSncServiceList, SncService.CREATOR);
        // Each flag was written as 1 or 0, so any non-zero int reads back as true.
        mModifyPassword = in.readInt() != 0;
        mModifySettings = in.readInt() != 0;
        mRefreshCookie = in.readInt() != 0;
    }

    @Override
    public final int describeContents() {

        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        // This order is the wire format the Parcel constructor relies on. Adding a field means
        // writing it here and reading it there at the same position.
        dest.writeString(mUserName);
        dest.writeString(mPassword);
        dest.writeString(mEndpointId);
        dest.writeString(mProvider);
        dest.writeString(mUserEndpointId);
        dest.writeString(mAccountName);
        dest.writeString(mDisplayName);
        dest.writeTypedList(mSncServiceList);
        // Booleans are written as ints: true becomes 1 and false becomes 0.
        dest.writeInt(mModifyPassword ? 1 : 0);
        dest.writeInt(mModifySettings ? 1 : 0);
        dest.writeInt(mRefreshCookie ? 1 : 0);
    }

    /**
     * Android uses this to rebuild instances from a parcel; newArray only allocates a null-filled
     * array of the requested size.
     */
    public static final Parcelable.Creator<SncUserInfo> CREATOR =
        new Parcelable.Creator<SncUserInfo>() {

        public SncUserInfo createFromParcel(Parcel in) {

            return new SncUserInfo(in);
        }

        public SncUserInfo[] newArray(int size) {

            return new SncUserInfo[size];
        }
    };

    public final void setUserName(String userName) {

        mUserName = userName;
    }

    public final String getUserName() {

        return mUserName;
    }

    public final void setPassword(String password) {

        mPassword = password;
    }

    public final String getPassword() {

        return mPassword;
    }

    public final void setAccountName(String accountName) {

        mAccountName = accountName;
    }

    public final String getAccountName() {

        return mAccountName;
    }

    public final void setDisplayName(String displayName) {

        mDisplayName = displayName;
    }

    public final String getDisplayName() {

        return mDisplayName;
    }

    public final void setUserEndpointId(String userEndpointId) {

        mUserEndpointId = userEndpointId;
    }

    public final String getUserEndpointId() {

        return mUserEndpointId;
    }

    public final void setProvider(String provider) {
        mProvider = provider;
    }

    public final String getProvider() {
        return mProvider;
    }

    public final void setEndpointId(String endpointId) {
        mEndpointId = endpointId;
    }

    public final String getEndpointId() {
        return mEndpointId;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here and in
     * the next parcel write.
     */
    public final void setSncServiceList(List<SncService> sncServiceList) {

        mSncServiceList = sncServiceList;
    }

    /**
     * Returns the stored list itself rather than a copy, so callers can add services in place.
     */
    public final List<SncService> getSncServiceList() {

        return mSncServiceList;
    }

    public final void setModifyPassword(boolean modifyPassword) {

        mModifyPassword = modifyPassword;
    }

    public final boolean getModifyPassword() {

        return mModifyPassword;
    }

    public void setModifySettings(boolean modifySettings) {
        mModifySettings = modifySettings;
    }

    public void setRefreshCookie(boolean refreshCookie) {
        mRefreshCookie = refreshCookie;
    }
}
