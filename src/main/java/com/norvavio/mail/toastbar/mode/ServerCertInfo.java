package com.norvavio.mail.toastbar.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server certificate the WPS build did not accept, handed in an Intent to the screen that warns
 * of it: the uid it is stored under (rom.db ServerCert), why it was refused (type 1: the name does
 * not match the server, 2: expired, any other: an issuer that is not trusted) and the server's
 * address.
 */
public class ServerCertInfo implements Parcelable {

    public String uuid;
    public int type;
    public String serverAddress;

    public ServerCertInfo() {
    }

    protected ServerCertInfo(Parcel in) {
        uuid = in.readString();
        type = in.readInt();
        serverAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(type);
        dest.writeString(serverAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServerCertInfo> CREATOR = new Creator<ServerCertInfo>() {
        @Override
        public ServerCertInfo createFromParcel(Parcel in) {
            return new ServerCertInfo(in);
        }

        @Override
        public ServerCertInfo[] newArray(int size) {
            return new ServerCertInfo[size];
        }
    };
}
