package com.android.email.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the contact list: a contact (name, address, the key of the account it belongs to and
 * its VIP flag, 1 for a VIP) or one of the list's other rows, told apart by type, an ordinal of
 * ContactsAdapter.ITEM_TYPE. Picked contacts travel between the screens as parcels.
 */
public class DisplayContact implements Parcelable {
    private String name;
    private String email;
    private String photoUri;
    private String displayName;
    private int vipFlag;
    private int type;

    public DisplayContact(String name, String email, String photoUri, int vipFlag) {
        this.name = name;
        this.email = email;
        this.photoUri = photoUri;
        this.vipFlag = vipFlag;
        this.type = ContactsAdapter.ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal();
    }

    public DisplayContact(String name, int type) {
        this.name = name;
        this.type = type;
    }

    protected DisplayContact(Parcel in) {
        name = in.readString();
        email = in.readString();
        photoUri = in.readString();
        displayName = in.readString();
        vipFlag = in.readInt();
        type = in.readInt();
    }

    public static final Creator<DisplayContact> CREATOR = new Creator<DisplayContact>() {
        @Override
        public DisplayContact createFromParcel(Parcel in) {
            return new DisplayContact(in);
        }

        @Override
        public DisplayContact[] newArray(int size) {
            return new DisplayContact[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(photoUri);
        dest.writeString(displayName);
        dest.writeInt(vipFlag);
        dest.writeInt(type);
    }
}
