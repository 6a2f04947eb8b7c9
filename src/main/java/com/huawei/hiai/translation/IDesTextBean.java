/*
 * Parcelable that carries one translation result: the translated text, the source and target
 * language strings, and an int error that starts at 0. Only the translated text has a getter. The
 * other fields are filled only when Android rebuilds an instance from a Parcel through CREATOR.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 目标语言的类
 */
public class IDesTextBean implements Parcelable{
    private String mDesText;
    private String mOriLanguage;
    private String mDesLanguage;
    private int mError;
    {
        mError = 0;
    }

    /**
     * 获取翻译文字
     */
    public String getDesText() {
        return mDesText;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (three strings, then the
     * int); changing one side without the other corrupts every field after the change.
     */
    protected IDesTextBean(Parcel in) {
        mDesText = in.readString();
        mOriLanguage = in.readString();
        mDesLanguage = in.readString();
        mError = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDesText);
        dest.writeString(mOriLanguage);
        dest.writeString(mDesLanguage);
        dest.writeInt(mError);
    }

    public IDesTextBean(){}

    public static final Creator<IDesTextBean> CREATOR = new Creator<IDesTextBean>() {
        @Override
        public IDesTextBean createFromParcel(Parcel in) {
            return new IDesTextBean(in);
        }

        @Override
        public IDesTextBean[] newArray(int size) {
            return new IDesTextBean[size];
        }
    };

}
