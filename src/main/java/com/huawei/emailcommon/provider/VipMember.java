package com.huawei.emailcommon.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VIP as the VIP address dialogs edit it: the id of its row in the program's VIP store (the Contact table's
 * row with is_vip 1) and its address. It travels in the dialog's arguments, so it is parcelable.
 */
public class VipMember implements Parcelable {
    public long mId;
    public String mEmailAddress;

    private VipMember(Parcel in) {
        mId = in.readLong();
        mEmailAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mEmailAddress);
    }

    public static final Creator<VipMember> CREATOR = new Creator<VipMember>() {
        @Override
        public VipMember createFromParcel(Parcel in) {
            return new VipMember(in);
        }

        @Override
        public VipMember[] newArray(int size) {
            return new VipMember[size];
        }
    };
}
