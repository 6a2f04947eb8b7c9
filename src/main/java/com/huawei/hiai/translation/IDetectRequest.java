/*
 * Parcelable that sends one text to the service for language detection through
 * AITranslationEngine.detect.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户通过Detect接口发送的语种识别请求
 * 其中包含了需要识别出语种的文本content
 */
public class IDetectRequest implements Parcelable{
    private String mText;

    /**
     * 设置需要进行语种识别的文本 <br/>
     *
     * @param text 需要进行语种识别的文本
     */
    public void setText(String text) {
        // Rejects null with IllegalArgumentException; an instance made with the no-argument
        // constructor holds null until this is called.
        this.mText = text;
        if (this.mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }
    /**
     * Must read the same single string that writeToParcel writes.
     */
    protected IDetectRequest(Parcel in) {
        mText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    public IDetectRequest(){}
    public static final Creator<IDetectRequest> CREATOR = new Creator<IDetectRequest>() {
        @Override
        public IDetectRequest createFromParcel(Parcel in) {
            return new IDetectRequest(in);
        }

        @Override
        public IDetectRequest[] newArray(int size) {
            return new IDetectRequest[size];
        }
    };
}
