/*
 * Holds one recipient's address, display name and office, and lets them travel inside a Parcel
 * (here, the "galData" list read by RecipientAddressesTask). writeToParcel writes the three
 * strings in the same order that the Parcel constructor reads them back, and CREATOR builds
 * objects through that constructor, so any new field must be added to both at the same position.
 */
package com.huawei.emailcommon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RecipientAddressEntity is internal data class. Store recipients address info.
 */
public class RecipientAddressEntity implements Parcelable {
    private String mAddress;

    private String mDisplayName;

    private String mOffice;

    public String getAddress() {
        return mAddress;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getOffice() {
        return mOffice;
    }

    public RecipientAddressEntity(String address, String displayName, String office) {
        this.mAddress = address;
        this.mDisplayName = displayName;
        this.mOffice = office;
    }

    public RecipientAddressEntity(Parcel in) {
        mAddress = in.readString();
        mDisplayName = in.readString();
        mOffice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mDisplayName);
        dest.writeString(mOffice);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object only holds strings and carries no file descriptors.
        return 0;
    }

    public static final Creator<RecipientAddressEntity> CREATOR = new Creator<RecipientAddressEntity>() {
        public RecipientAddressEntity createFromParcel(Parcel in) {
            return new RecipientAddressEntity(in);
        }

        public RecipientAddressEntity[] newArray(int size) {
            return new RecipientAddressEntity[size];
        }
    };
}
