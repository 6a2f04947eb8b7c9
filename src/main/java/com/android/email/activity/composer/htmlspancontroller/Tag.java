package com.android.email.activity.composer.htmlspancontroller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A style of the HTML editor's text: the span that shows it and the position where it starts. In a
 * Parcel the start comes first, then the span, which each subclass reads back after this class's
 * fields.
 */
public class Tag implements Parcelable {
    public Object mSpan;
    public int mStart;

    public Tag(Object span) {
        mSpan = span;
    }

    public Tag(Parcel in) {
        mStart = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStart);
        dest.writeValue(mSpan);
    }
}
