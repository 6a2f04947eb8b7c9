/*
 * Adds Parcelable support to StyleSpan through CREATOR and the parcel constructor. When drawing
 * and measuring, it also forces fake bold and a -0.25 text skew for matching style bits, so the
 * synthetic effect shows on any typeface. Italic builds its spans from this class.
 */
package com.android.email.activity.composer.htmlspancontroller;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.StyleSpan;

public class SStyleSpan extends StyleSpan implements Parcelable {

    public static final Parcelable.Creator<SStyleSpan> CREATOR
    = new Parcelable.Creator<SStyleSpan>() {
        public SStyleSpan createFromParcel(Parcel in) {
            return new SStyleSpan(in);
        }

        public SStyleSpan[] newArray(int size) {
            return new SStyleSpan[size];
        }
    };

    public SStyleSpan(int style) {
        super(style);

    }

    public SStyleSpan(Parcel src) {
        super(src);

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The style is a bit mask, so BOLD_ITALIC (3) triggers both fake bold and the skew.
        if ((getStyle() & Typeface.BOLD) != 0) {
            ds.setFakeBoldText(true);
        }
        if ((getStyle() & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right; measuring applies the same values so the
            // layout width matches what is drawn.
            ds.setTextSkewX(-0.25f);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        if ((getStyle() & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((getStyle() & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
    }
}
