/*
 * Parcelable result of language detection. It carries the analysed text, the detected language, an
 * int error code that starts at 200, and a long duration. Only the language has a getter. The
 * service fills the other fields, which reach this side through the Parcel constructor.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语种识别请求的结果类
 * 其中包括了识别的文本、检测到的语种以及错误码
 */
public class IDetectResponse implements Parcelable{
    private String mText;
    private String mLanguage;
    /**
     * 错误码<br/>
     */
    private int mErrorCode;
    private long mDuration;
    {
        mErrorCode = 200;
    }
    /**
     * 获取类型字符串
     *
     * @return 检测到的语言类型
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Reads string, string, int, long in the same order writeToParcel writes them; the long must
     * match writeLong or the error code and duration shift.
     */
    protected IDetectResponse(Parcel in) {
        mText = in.readString();
        mLanguage = in.readString();
        mErrorCode = in.readInt();
        mDuration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mLanguage);
        dest.writeInt(mErrorCode);
        dest.writeLong(mDuration);
    }
    public IDetectResponse(){}
    public static final Creator<IDetectResponse> CREATOR = new Creator<IDetectResponse>() {
        @Override
        public IDetectResponse createFromParcel(Parcel in) {
            return new IDetectResponse(in);
        }

        @Override
        public IDetectResponse[] newArray(int size) {
            return new IDetectResponse[size];
        }
    };

}
