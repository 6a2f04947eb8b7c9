package com.android.email.activity.composer.htmlspancontroller;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.StyleSpan;

/**
 * A Bold contains boldface information.
 */
public class Bold extends Tag {

    public Bold(Object _span) {
        super(_span);
    }

    public Bold(Parcel in) {
        super(in);
        // The span value is read right after Tag's own fields, so the writer must put it in that
        // position.
        mSpan = in.readValue(Bold.class.getClassLoader());
    }

    public static Tag createTag() {
        StyleSpan _span = new SStyleSpan(Typeface.BOLD);
        return new Bold(_span);
    }

    /**
     * The start Span is the bold span whose start is not greater than the specified end and is
     * the smallest one among the spans meeting this rule.
     */
    public static Object getStartSpan(Editable mText, int mStart, int mEnd) {
        StyleSpan mSeg = null;
        StyleSpan[] mSpans = mText.getSpans(mStart, mEnd, StyleSpan.class);
        if (mSpans.length > 0) {
            for (int ii = 0; ii < mSpans.length; ii++) {
                StyleSpan mCur = mSpans[ii];
                // Only style exactly Typeface.BOLD counts, so BOLD_ITALIC spans are ignored.
                if (mCur.getStyle() == Typeface.BOLD) {
                    int _mStart = mText.getSpanStart(mCur);
                    // mEnd drops to each match's start, so the earliest-starting match seen in
                    // order wins. It is null when no bold span overlaps.
                    if (_mStart <= mEnd) {
                        mEnd = _mStart;
                        mSeg = mCur;
                    }
                }
            }
        }
        return mSeg;
    }

    /**
     * The end Span is the bold span whose end is not smaller than the specified end and is the
     * largest one among the spans meeting this rule.
     */
    public static Object getEndSpan(Editable mText, int mStart, int mEnd) {
        StyleSpan mSeg = null;
        StyleSpan[] mSpans = mText.getSpans(mStart, mEnd, StyleSpan.class);
        if (mSpans.length > 0) {
            for (int ii = 0; ii < mSpans.length; ii++) {
                StyleSpan mCur = mSpans[ii];
                if (mCur.getStyle() == Typeface.BOLD) {
                    int _mEnd = mText.getSpanEnd(mCur);
                    // mEnd rises to each match's end, and ties go to the later span.
                    if (mEnd <= _mEnd) {
                        mEnd = _mEnd;
                        mSeg = mCur;
                    }
                }
            }
        }
        return mSeg;
    }

    /**
     * Remove the bold spans within the region. Unless selected_only is set, the parts of those
     * spans outside the region are kept.
     */
    public static void removeSpan(Editable mText, int mStart, int mEnd, boolean selected_only) {
        StyleSpan[] mSpans = mText.getSpans(mStart, mEnd, StyleSpan.class);
        for (StyleSpan _span : mSpans) {
            if (_span.getStyle() == Typeface.BOLD) {
                int _mStart = mText.getSpanStart(_span);
                int _mEnd = mText.getSpanEnd(_span);
                // Per bold span, only the first Bold tag over its range is removed.
                Bold[] _bspans = mText.getSpans(_mStart, _mEnd, Bold.class);
                if (_bspans.length > 0) mText.removeSpan(_bspans[0]);
                // Example: span [2,10) and region [4,6) leave new bold spans [2,4) and [6,10).
                if (!selected_only) {
                    // keep the parts of the span outside the region
                    if (_mStart < mStart)
                        mText.setSpan(new SStyleSpan(Typeface.BOLD), _mStart, mStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (mEnd < _mEnd)
                        mText.setSpan(new SStyleSpan(Typeface.BOLD), mEnd, _mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mText.removeSpan(_span);
            }
        }
    }

    /**
     * Divide the existing bold span which intersects with a certain position
     */
    public static void divideSpan(Editable mText, int mPos, Object mSpan) {
        StyleSpan _span;
        if (mSpan == null) {
            // With mSpan null, a StyleSpan must cover mPos, or the [0] access throws.
            _span = mText.getSpans(mPos, mPos, StyleSpan.class)[0];
        } else {
            _span = (StyleSpan)mSpan;
        }
        // Example: a bold span [2,10) split at 5 becomes [2,5) and [5,10).
        if (_span.getStyle() == Typeface.BOLD) {
            int _mStart = mText.getSpanStart(_span);
            int _mEnd = mText.getSpanEnd(_span);
            mText.removeSpan(_span);

            if (_mStart < mPos)
                mText.setSpan(new SStyleSpan(Typeface.BOLD), _mStart, mPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (mPos < _mEnd)
                mText.setSpan(new SStyleSpan(Typeface.BOLD), mPos, _mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
