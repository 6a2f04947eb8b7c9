/*
 * Parcelable holding a source text plus source and target language strings. The public constructor
 * accepts only the text, so the language fields are set only when an instance is rebuilt from a
 * Parcel.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 原始文本所需的类
 */
public class IOriTextBean implements Parcelable{
    public IOriTextBean(String oriText) {
        this.mOriText = oriText;
        // The value is checked after assignment, and a null text makes the constructor throw
        // IllegalArgumentException, so no instance with a null text escapes it.
        if (mOriText == null) {
            throw new IllegalArgumentException("oriText can't be null");
        }
    }

    private String mOriText;
    private String mOriLanguage;
    private String mDesLanguage;

    public String getOriText() {
        return mOriText;
    }

    /**
     * Reads three strings in the order writeToParcel writes them.
     */
    protected IOriTextBean(Parcel in) {
        mOriText = in.readString();
        mOriLanguage = in.readString();
        mDesLanguage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOriText);
        dest.writeString(mOriLanguage);
        dest.writeString(mDesLanguage);
    }
    public static final Creator<IOriTextBean> CREATOR = new Creator<IOriTextBean>() {
        @Override
        public IOriTextBean createFromParcel(Parcel in) {
            return new IOriTextBean(in);
        }

        @Override
        public IOriTextBean[] newArray(int size) {
            return new IOriTextBean[size];
        }
    };
}
