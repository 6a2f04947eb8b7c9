/*
 * Holds one mail account's name, protocol, password and numeric id, built either from ShareData
 * extras or from a Parcel. Reading and writing the Parcel use the same field order (name,
 * protocol, password, accountId), so the two must change together.
 */
package com.velberia.email.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvavio.multiwindow.main.viewmode.ShareData;

import r8.BaseData;

public class AccountInfo extends BaseData implements Parcelable {
    /**
     * The one-argument createFromParcel passes a null loader; the constructor ignores the loader
     * either way.
     */
    public static final ClassLoaderCreator<AccountInfo> CREATOR =
            new ClassLoaderCreator<AccountInfo>() {

                @Override
                public AccountInfo createFromParcel(Parcel parcel) {
                    return new AccountInfo(parcel, null);
                }

                @Override
                public AccountInfo createFromParcel(Parcel parcel, ClassLoader classLoader) {
                    return new AccountInfo(parcel, classLoader);
                }

                @Override
                public AccountInfo[] newArray(int size) {
                    return new AccountInfo[size];
                }
            };
    public String name;
    public String protocol;
    public String password;
    public long accountId;

    public AccountInfo() {

    }

    public static AccountInfo fromShareData(ShareData shareData) {
        // An mId of -1, including the default when the extra is absent, makes this return null
        // rather than an account without an id.
        long accountId = shareData.getLongExtra("mId", -1L);
        if (accountId == -1) {
            return null;
        } else {
            AccountInfo account = new AccountInfo();
            account.name = shareData.getStringExtra("name");
            account.password = shareData.getStringExtra("password");
            account.accountId = accountId;
            account.protocol = shareData.getStringExtra("protocal");
            return account;
        }
    }

    public AccountInfo(Parcel in, ClassLoader classLoader) {
        // The classLoader argument is unused; a string written as null reads back as null.
        name = in.readString();
        protocol = in.readString();
        password = in.readString();
        accountId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(protocol);
        dest.writeString(password);
        dest.writeLong(accountId);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onBind(Object data) {

    }
}
