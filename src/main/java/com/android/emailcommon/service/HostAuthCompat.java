package com.android.emailcommon.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.HostAuth;

/** The server settings (a HostAuth) that an IEmailService call carries to the service. */
public class HostAuthCompat implements Parcelable {

    private final HostAuth mHostAuth;

    public HostAuthCompat(HostAuth hostAuth) {
        mHostAuth = hostAuth;
    }

    public HostAuth toHostAuth() {
        return mHostAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mHostAuth.writeToParcel(dest, flags);
    }

    public static final Creator<HostAuthCompat> CREATOR = new Creator<HostAuthCompat>() {
        @Override
        public HostAuthCompat createFromParcel(Parcel source) {
            return new HostAuthCompat(HostAuth.CREATOR.createFromParcel(source));
        }

        @Override
        public HostAuthCompat[] newArray(int size) {
            return new HostAuthCompat[size];
        }
    };
}
