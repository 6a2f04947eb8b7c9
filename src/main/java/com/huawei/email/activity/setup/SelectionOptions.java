/*
 * Keeps parallel arrays of stored values and display entries plus a selected index, for picking
 * one option from a list, and can be passed in a Parcel. The value-list constructor selects the
 * option whose value equals the default, and setSelected clamps later changes into range.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order.
 */
package com.huawei.email.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.Arrays;

/**
 * when you need click a item to select a Str/type use this.
 */
public class SelectionOptions implements OptionsOperation<CharSequence, String> {
    /**
     * Both arrays always have the same length; index i in each describes the same option.
     */
    private String[] mAllValues;
    private String[] mAllEntries;
    private int mSelectedIndex = 0;

    public SelectionOptions(Parcel in) {
        this.mSelectedIndex = in.readInt();
        this.mAllValues = in.createStringArray();
        this.mAllEntries = in.createStringArray();
    }

    /**
     * If no value matches defaulValue the selection stays at 0; if several match, the last one
     * wins.
     */
    public SelectionOptions(CharSequence[] values, CharSequence[] entries, CharSequence defaulValue) {
        if (values.length != entries.length) {
            LogUtils.w("SelectionOptions", "SelectionOptions->init size, values != entries");
        }
        int size = values.length;
        this.mAllValues = new String[size];
        this.mAllEntries = new String[size];
        for (int index = 0; index < size; index++) {
            if (TextUtils.equals(defaulValue, values[index])) {
                mSelectedIndex = index;
            }
            mAllValues[index] = String.valueOf(values[index]);
            // When entries is shorter, the value doubles as its label: values a,b,c with entries
            // A,B give A,B,c. Entries beyond the values length are ignored.
            mAllEntries[index] = index < entries.length ? String.valueOf(entries[index]) : mAllValues[index];
        }
    }

    /**
     * Out-of-range indexes are clamped: with three options, -1 gives 0 and 5 gives 2.
     */
    public void setSelected(int index) {
        if (index < 0) {
            mSelectedIndex = 0;
        } else if (index >= mAllValues.length) {
            mSelectedIndex = mAllValues.length - 1;
        } else {
            mSelectedIndex = index;
        }
    }

    public CharSequence getSelectedValue() {
        return mAllValues[mSelectedIndex];
    }

    public String getSelectedEntry() {
        return mAllEntries[mSelectedIndex];
    }

    @Override
    public String[] getAllEntries() {
        // A copy is returned, so changes by the caller do not touch the stored entries.
        return Arrays.copyOf(mAllEntries, mAllEntries.length);
    }

    @Override
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order index, values, entries must match the reads in the Parcel constructor.
        dest.writeInt(this.mSelectedIndex);
        dest.writeStringArray(this.mAllValues);
        dest.writeStringArray(this.mAllEntries);
    }

    public static final Parcelable.Creator<SelectionOptions> CREATOR //实现CREATOR接口
        = new Parcelable.Creator<SelectionOptions>() {
        @Override
        public SelectionOptions createFromParcel(Parcel in) {
            return new SelectionOptions(in); // 还需要复写一个从Parcel获得构造的构造方法
        }

        @Override
        public SelectionOptions[] newArray(int size) {
            return new SelectionOptions[size];
        }
    };
}
