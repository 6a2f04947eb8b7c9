/*
 * Parcelable answer to a support query. It holds a list of language strings, an int engine type
 * and an int error code that starts at 200. It travels from the service through CREATOR and
 * reaches SupportCallback.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来回调支持的语种的所有信息<br/>
 */

public class ISupportResponse implements Parcelable{
    /**
     * Created empty at construction, so a response rebuilt from a Parcel with no languages still
     * returns an empty list rather than null.
     */
    private List<String> mLanguages = new ArrayList<>();
    /**
     * 支持语种类型<br/>
     */
    private int mEngineType;
    /**
     * 错误码<br/>
     */
    private int mErrorCode;

    {
        mErrorCode = 200;
    }

    public ISupportResponse() {}

    protected ISupportResponse(Parcel in) {
        // readList appends into the list the field initializer already created, so the list must
        // exist before this line runs.
        in.readList(mLanguages, String.class.getClassLoader());
        mEngineType = in.readInt();
        mErrorCode = in.readInt();
    }

    /**
     * 获取设备支持语种<br/>
     *
     * @return 此设备支持语种列表
     */
    public List<String> getLanguages() {
        // Returns the internal list itself, so changes a caller makes to it alter this response.
        return mLanguages;
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public int getErrorCode() {
        return mErrorCode;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (list, engine type, error code) must match the read order in the Parcel
        // constructor.
        dest.writeList(mLanguages);
        dest.writeInt(mEngineType);
        dest.writeInt(mErrorCode);
    }

    public static final Creator<ISupportResponse> CREATOR = new Creator<ISupportResponse>() {
        @Override
        public ISupportResponse createFromParcel(Parcel in) {
            return new ISupportResponse(in);
        }

        @Override
        public ISupportResponse[] newArray(int size) {
            return new ISupportResponse[size];
        }
    };
}
