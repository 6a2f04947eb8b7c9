package com.android.email.activity.composer.htmlspancontroller;

import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

/**
 * This class implements functions specific to UnderLine Span.
 */

public class Underline extends Tag {

    /**
     * Instantiates a new underline.
     *
     * @param span the span
     */
    public Underline(Object span) {
        super(span);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All state is written by Tag; this class adds nothing to the parcel.
        super.writeToParcel(dest, flags);
    }

    /**
     * Creates under line tag.
     *
     * @return the tag
     */
    public static Tag createTag() {

        UnderlineSpan uS = new UnderlineSpan();
        return new Underline(uS);
    }

    /**
     * Gets start offset of detected underline span for given from offset and to offset.
     *
     * @param text the text
     * @param from the from
     * @param to the to
     * @return the start offset
     */
    public static Object getStartSpan(Editable text, int from, int to) {
        // Same as the color variants but with no color filter: any UnderlineSpan overlapping
        // from..to counts. Returns the one with the earliest start, or null if there are none.
        UnderlineSpan result = null;
        UnderlineSpan[] spans = text.getSpans(from, to, UnderlineSpan.class);
        int endPoint = to;
        if (spans.length > 0) {
            for (int i = 0; i < spans.length; ++i) {
                UnderlineSpan span = spans[i];
                int s = text.getSpanStart(span);
                if (s <= endPoint) {
                    endPoint = s;
                    result = span;
                }
            }
        }

        return result;
    }

    /**
     * Gets end offset of detected underline span for given from offset and to offset.
     *
     * @param text the text
     * @param from the from
     * @param to the to
     * @return the end offset
     */
    public static Object getEndSpan(Editable text, int from, int to) {
        // Returns the underline that ends latest. Spans ending before "to" are never picked,
        // because the comparison starts at "to".
        UnderlineSpan result = null;
        UnderlineSpan[] spans = text.getSpans(from, to, UnderlineSpan.class);
        int endPoint = to;
        if (spans.length > 0) {
            for (int i = 0; i < spans.length; ++i) {
                UnderlineSpan span = spans[i];
                int e = text.getSpanEnd(span);
                if (endPoint <= e) {
                    endPoint = e;
                    result = span;
                }
            }
        }

        return result;
    }

    /**
     * Removes underline span from from offset1 to to offset with un-split concept if unSplit is true.
     *
     * @param text the text
     * @param from the from
     * @param to the to
     * @param unSplit the un split
     */
    public static void removeSpan(Editable text, int from, int to, boolean unSplit) {
        // Every underline overlapping from..to is affected, whatever its origin. With unSplit
        // false, the parts outside the range remain underlined as new spans. Example: [2,12) with
        // 5..8 leaves [2,5) and [8,12).
        UnderlineSpan[] underlineSpans = text.getSpans(from, to, UnderlineSpan.class);
        for (UnderlineSpan span : underlineSpans) {
            int fBegin = text.getSpanStart(span);
            int fEnd = text.getSpanEnd(span);
            Underline[] underLines = text.getSpans(fBegin, fEnd, Underline.class);
            if (underLines.length > 0) {
                text.removeSpan(underLines[0]);
            }
            if (!unSplit) {
                if (fBegin < from) {
                    text.setSpan(new UnderlineSpan(), fBegin, from, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (to < fEnd) {
                    text.setSpan(new UnderlineSpan(), to, fEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            text.removeSpan(span);
        }
    }

    /**
     * Divides underline span's around given offset.
     *
     * @param text the text
     * @param pos the pos
     * @param span the span
     */
    public static void divideSpan(Editable text, int pos, Object span) {
        // A null span means the first underline at pos is used. There is no color check, so the
        // chosen span is always split: [3,9) at 6 becomes [3,6) and [6,9).
        UnderlineSpan cSpan = null;
        if (span == null) {
            UnderlineSpan[] spans = text.getSpans(pos, pos, UnderlineSpan.class);
            cSpan = spans[0];
        } else {
            cSpan = (UnderlineSpan) span;
        }

        // Offsets are read before removal; afterwards both would be -1.
        int fBegin = text.getSpanStart(cSpan);
        int fEnd = text.getSpanEnd(cSpan);
        text.removeSpan(cSpan);
        if (fBegin < pos) {
            text.setSpan(new UnderlineSpan(), fBegin, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (pos < fEnd) {
            text.setSpan(new UnderlineSpan(), pos, fEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
