/*
 * Carries a Bundle of extras plus an integer mode across a Parcel; callers fill it through
 * mergeData and setMode and read values back through the typed getters.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {

    Bundle data = new Bundle();


    public int getMode() {
        return mode;
    }

    int mode;

    public ShareData() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them, bundle first and then mode;
     * changing only one side would misread the parcel.
     */
    protected ShareData(Parcel in) {
        data = in.readBundle(getClass().getClassLoader());
        mode = in.readInt();
    }

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Bundle getData() {
        return data;
    }

    public long getLongExtra(String key, long defaultValue) {
        return data.getLong(key, defaultValue);
    }

    public String getStringExtra(String key) {
        return data.getString(key);
    }

    /**
     * putAll copies every key from the given bundle, and a key already present takes the newer
     * value.
     */
    public void mergeData(Bundle data) {
        this.data.putAll(data);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
        dest.writeInt(mode);
    }
}
