/*
 * Collects source texts and a source and target language into a request that is parcelled to
 * another process. add checks each text against canAdd's count and length caps before appending
 * it. The Parcel constructor must read fields in the same order writeToParcel writes them, list
 * first.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ITranslationRequest implements Parcelable{

    public static final Creator<ITranslationRequest> CREATOR = new Creator<ITranslationRequest>() {
        @Override
        public ITranslationRequest createFromParcel(Parcel in) {
            return new ITranslationRequest(in);
        }

        @Override
        public ITranslationRequest[] newArray(int size) {
            return new ITranslationRequest[size];
        }
    };

    private List<IOriTextBean> mOriTexts = new ArrayList<>();

    private String mOriLanguage;

    private String mDesLanguage;

    private int mId;

    protected ITranslationRequest(Parcel in) {
        // readList fills the already created list, using IOriTextBean's class loader to rebuild
        // each element.
        in.readList(mOriTexts, IOriTextBean.class.getClassLoader());
        mOriLanguage = in.readString();
        mDesLanguage = in.readString();
        mId = in.readInt();
    }

    /**
     * Both fields are assigned before the null check, which throws IllegalArgumentException if
     * either language is null; the id always starts at 0.
     */
    public ITranslationRequest(String mOriLanguage, String mDesLanguage) {
        this.mOriLanguage = mOriLanguage;
        this.mDesLanguage = mDesLanguage;
        this.mId = 0;
        if (mOriLanguage == null || mDesLanguage == null) {
            throw new IllegalArgumentException("languages can't be null");
        }
    }

    public boolean add(IOriTextBean iOriTextBean) {
        if (iOriTextBean == null) {
            throw new IllegalArgumentException("item can't be null");
        }

        if (canAdd(iOriTextBean)) {
            mOriTexts.add(iOriTextBean);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refuses a 101st text, and any text that would push the summed length past 5000 characters:
     * with 4,990 held, a 10-character text fits exactly and an 11-character one returns false.
     */
    private boolean canAdd(IOriTextBean t) {
        if (mOriTexts.size() >= 100) {
            return false;
        }

        int textLength = 0;
        for (IOriTextBean bean : mOriTexts) {
            textLength += bean.getOriText().length();
        }

        return t.getOriText().length() + textLength <= 5000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mOriTexts);
        dest.writeString(mOriLanguage);
        dest.writeString(mDesLanguage);
        dest.writeInt(mId);
    }
}
