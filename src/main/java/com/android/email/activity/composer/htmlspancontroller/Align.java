package com.android.email.activity.composer.htmlspancontroller;

import android.os.Parcel;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

/**
 * An Align contains alignment-related information.
 */
public class Align extends Tag {

    public Align(Object _span) {
        super(_span);
    }

    public Align(Parcel in) {
        super(in);
    }

    /**
     * Wraps a fresh AlignmentSpan.Standard in an Align tag. Nothing is attached to any text here.
     */
    public static Tag createTag(Layout.Alignment _align) {
        AlignmentSpan.Standard _span = new AlignmentSpan.Standard(_align);
        return new Align(_span);
    }

    /**
     * The start Span is the span of the given alignment whose start is not greater than the
     * specified end and is the smallest one among the spans meeting this rule.
     */
    public static Object getStartSpan(Editable mText, int mStart, int mEnd, Layout.Alignment mAlign) {
        AlignmentSpan.Standard mSeg = null;
        AlignmentSpan.Standard[] mSpans = mText.getSpans(mStart, mEnd, AlignmentSpan.Standard.class);
        if (mSpans.length > 0) {
            for (int ii = 0; ii < mSpans.length; ii++) {
                AlignmentSpan.Standard mCur = mSpans[ii];
                if (mCur.getAlignment() == mAlign) {
                    int _mStart = mText.getSpanStart(mCur);
                    // mEnd drops to each match's start, so a later match must start no later than
                    // the best so far. Example: with mEnd 8 and starts 5 then 2, the result starts
                    // at 2. With starts 2 then 5, it is still 2. The result is null when no span
                    // has this alignment.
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
     * The end Span is the span of the given alignment whose end is not smaller than the specified
     * end and is the largest one among the spans meeting this rule.
     */
    public static Object getEndSpan(Editable mText, int mStart, int mEnd, Layout.Alignment mAlign) {
        AlignmentSpan.Standard mSeg = null;
        AlignmentSpan.Standard[] mSpans = mText.getSpans(mStart, mEnd, AlignmentSpan.Standard.class);
        if (mSpans.length > 0) {
            for (int ii = 0; ii < mSpans.length; ii++) {
                AlignmentSpan.Standard mCur = mSpans[ii];
                if (mCur.getAlignment() == mAlign) {
                    int _mEnd = mText.getSpanEnd(mCur);
                    // mEnd rises to each match's end, and ties go to the later span. Example: mEnd
                    // 4 with ends 6 then 9 gives the span ending at 9.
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
     * Remove the alignment spans of the given alignment within the region. Unless selected_only
     * is set, the parts of those spans outside the region are kept.
     */
    public static void removeSpan(Editable mText, int mStart, int mEnd, boolean selected_only,
        Layout.Alignment mAlign) {
        AlignmentSpan.Standard[] mSpans = mText.getSpans(mStart, mEnd, AlignmentSpan.Standard.class);
        for (AlignmentSpan.Standard _span : mSpans) {
            if (_span.getAlignment() == mAlign) {
                int _mStart = mText.getSpanStart(_span);
                int _mEnd = mText.getSpanEnd(_span);

                // Per matching span, only the first Align tag found over its range is removed.
                Align[] _aspans = mText.getSpans(_mStart, _mEnd, Align.class);
                if (_aspans.length > 0) {
                    mText.removeSpan(_aspans[0]);
                }

                // Example: span [2,10) and region [4,6) leave new spans [2,4) and [6,10).
                if (!selected_only) {
                    // keep the parts of the span outside the region
                    if (_mStart < mStart)
                        mText.setSpan(new AlignmentSpan.Standard(_span.getAlignment()), _mStart, mStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (mEnd < _mEnd)
                        mText.setSpan(new AlignmentSpan.Standard(_span.getAlignment()), mEnd, _mEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mText.removeSpan(_span);
            }
        }
    }

    /**
     * Divide the existing alignment span which intersects with a certain position
     */
    public static void divideSpan(Editable mText, int mPos, Object mSpan, Layout.Alignment mAlign) {
        // With mSpan null, an alignment span must cover mPos, or the [0] access throws.
        AlignmentSpan.Standard _span;
        if (mSpan == null) {
            _span = mText.getSpans(mPos, mPos, AlignmentSpan.Standard.class)[0];
        } else {
            _span = (AlignmentSpan.Standard)mSpan;
        }
        // A span of another alignment is left untouched. Example: [2,10) split at 5 gives [2,5)
        // and [5,10). Split at 2, only [2,10) is recreated.
        if (_span.getAlignment() == mAlign) {
            int _mStart = mText.getSpanStart(_span);
            int _mEnd = mText.getSpanEnd(_span);
            mText.removeSpan(_span);

            if (_mStart < mPos)
                mText.setSpan(new AlignmentSpan.Standard(_span.getAlignment()), _mStart, mPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (mPos < _mEnd)
                mText.setSpan(new AlignmentSpan.Standard(_span.getAlignment()), mPos, _mEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
