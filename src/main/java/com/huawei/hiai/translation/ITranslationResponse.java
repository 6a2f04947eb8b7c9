/*
 * Holds a translation result for passing between processes: the request, translated text beans,
 * error code, language pair, a final-type string and a duration. The public constructor marks
 * success with 200. createError builds a response holding only the given code. Parcelling writes
 * and reads fields in one fixed order, with the nested request first.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ITranslationResponse implements Parcelable {

    public static final Creator<ITranslationResponse> CREATOR = new Creator<ITranslationResponse>() {
        @Override
        public ITranslationResponse createFromParcel(Parcel in) {
            return new ITranslationResponse(in);
        }

        @Override
        public ITranslationResponse[] newArray(int size) {
            return new ITranslationResponse[size];
        }
    };

    private ITranslationRequest mRequest;

    private List<IDesTextBean> mDesTexts = new ArrayList<>();

    private int mErrorCode;

    private String mOriLanguage;

    private String mDesLanguage;

    private String mFinalType;

    private long mDuration;

    public ITranslationResponse() {
        this.mErrorCode = 200;
    }

    private ITranslationResponse(int errorCode) {
        this.mErrorCode = errorCode;
    }

    protected ITranslationResponse(Parcel in) {
        // The nested request is rebuilt through ITranslationRequest's CREATOR; writeToParcel must
        // emit the fields in this same order.
        mRequest = in.readParcelable(ITranslationRequest.class.getClassLoader());
        in.readList(mDesTexts, IDesTextBean.class.getClassLoader());
        mErrorCode = in.readInt();
        mOriLanguage = in.readString();
        mDesLanguage = in.readString();
        mFinalType = in.readString();
        mDuration = in.readLong();
    }

    /**
     * Returns the live list, so changes made by callers alter this response and what it later
     * parcels.
     */
    public List<IDesTextBean> getDesTexts() {
        return mDesTexts;
    }

    public String getOriLanguage() { return mOriLanguage; }

    public String getDesLanguage() { return mDesLanguage; }

    public int getErrorCode() { return this.mErrorCode; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mRequest, flags);
        dest.writeList(mDesTexts);
        dest.writeInt(mErrorCode);
        dest.writeString(mOriLanguage);
        dest.writeString(mDesLanguage);
        dest.writeString(mFinalType);
        dest.writeLong(mDuration);
    }

    /**
     * Only the code is set; the request, the languages and mFinalType stay null and the text list
     * stays empty.
     */
    public static final ITranslationResponse createError(int errorCode) {
        return new ITranslationResponse(errorCode);
    }
}
