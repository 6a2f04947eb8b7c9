package com.android.email.activity.composer.htmlspancontroller;

import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * This class implements text fore ground color span specific functions.
 */

public class TextForgroundColor extends Tag {

    /**
     * Instantiates a new text fore ground color.
     *
     * @param span the span
     */
    public TextForgroundColor(Object span) {
        super(span);
    }

    /**
     * Instantiates a new text fore ground color.
     *
     * @param in the in
     */
    public TextForgroundColor(Parcel in) {
        super(in);
    }

    /**
     * Creates text foreground color tag.
     *
     * @param color the color code
     * @return the tag
     */
    public static Tag createTag(int color) {
        // The new span is not attached to any text; the caller sets the returned tag onto the
        // Editable.
        ForegroundColorSpan fCS = new ForegroundColorSpan(color);
        return new TextForgroundColor(fCS);
    }

    /**
     * Gets start offset of detected text foreground color span for given from offset and to offset.
     *
     * @param text the text
     * @param from the from
     * @param to   the to
     * @param colorCode  the color code
     * @return the start offset
     */
    public static Object getStartSpan(Editable text, int from, int to, int colorCode) {
        // Picks the colorCode span that starts earliest among those overlapping from..to. Ties go
        // to the later array entry, and the result is null when no color matches. Example: [2,8)
        // and [5,12) with from 6, to 10 gives [2,8).
        ForegroundColorSpan result = null;
        ForegroundColorSpan[] spans = text.getSpans(from, to, ForegroundColorSpan.class);
        int endPoint = to;
        if (spans.length > 0) {
            for (int i = 0; i < spans.length; ++i) {
                ForegroundColorSpan span = spans[i];
                if (colorCode == span.getForegroundColor()) {
                    int s = text.getSpanStart(span);
                    if (s <= endPoint) {
                        endPoint = s;
                        result = span;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gets end offset of detected text foreground color span for given from offset and to offset.
     *
     * @param text the text
     * @param from the from
     * @param to   the to
     * @param colorCode  the color code
     * @return the end offset
     */
    public static Object getEndSpan(Editable text, int from, int to, int colorCode) {
        // Picks the colorCode span that ends latest, starting the comparison at "to". A matching
        // span that ends before "to" is therefore never returned. Example: [2,8) and [5,12) with
        // to 10 gives [5,12); [2,8) alone gives null.
        ForegroundColorSpan result = null;
        ForegroundColorSpan[] spans = text.getSpans(from, to, ForegroundColorSpan.class);
        int endPoint = to;
        if (spans.length > 0) {
            for (int i = 0; i < spans.length; ++i) {
                ForegroundColorSpan span = spans[i];
                if (colorCode == span.getForegroundColor()) {
                    int e = text.getSpanEnd(span);
                    if (endPoint <= e) {
                        endPoint = e;
                        result = span;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes text foreground color span from from offset1 to to offset with un-split concept if unSplit is true.
     *
     * @param text the text
     * @param from the from
     * @param to   the to
     * @param unSplit the un split
     * @param colorCode  the color code
     */
    public static void removeSpan(Editable text, int from, int to, boolean unSplit, int colorCode) {
        // Strips colorCode from from..to. Unless unSplit is set, the portions of each span before
        // "from" and after "to" survive as new spans. Example: [2,12) with from 5, to 8 leaves
        // [2,5) and [8,12).
        ForegroundColorSpan[] fSpans = text.getSpans(from, to, ForegroundColorSpan.class);
        for (ForegroundColorSpan span : fSpans) {
            if (colorCode == span.getForegroundColor()) {
                int fBegin = text.getSpanStart(span);
                int fEnd = text.getSpanEnd(span);
                TextForgroundColor[] texts = text.getSpans(
                        fBegin, fEnd, TextForgroundColor.class);
                if (texts.length > 0) {
                    // Only the first wrapper tag found over the span is removed.
                    text.removeSpan(texts[0]);
                }
                if (!unSplit) {
                    if (fBegin < from) {
                        text.setSpan(new ForegroundColorSpan(span.getForegroundColor()), fBegin, from,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (to < fEnd) {
                        text.setSpan(new ForegroundColorSpan(span.getForegroundColor()), to, fEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // The source span is removed after its outer pieces are re-created.
                text.removeSpan(span);
            }
        }
    }

    /**
     * Divides text foreground color span's around given offset.
     *
     * @param text the text
     * @param pos  the pos
     * @param span the span
     * @param colorCode  the color code
     */
    public static void divideSpan(Editable text, int pos, Object span, int colorCode) {
        // A null span means the first ForegroundColorSpan at pos is used; the method returns
        // quietly if none exists. A span of another color is left untouched. Example: [3,9) split
        // at 6 gives [3,6) and [6,9); a zero-length side is skipped.
        ForegroundColorSpan cSpan = null;
        if (span == null) {
            ForegroundColorSpan[] spans = text.getSpans(
                    pos, pos, ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                cSpan = spans[0];
            } else {
                return;
            }
        } else {
            cSpan = (ForegroundColorSpan) span;
        }
        if (colorCode == cSpan.getForegroundColor()) {
            // These offsets must be read before removeSpan, because a detached span reports -1.
            int fBegin = text.getSpanStart(cSpan);
            int fEnd = text.getSpanEnd(cSpan);
            text.removeSpan(cSpan);
            if (fBegin < pos) {
                text.setSpan(new ForegroundColorSpan(cSpan.getForegroundColor()), fBegin, pos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (pos < fEnd) {
                text.setSpan(new ForegroundColorSpan(cSpan.getForegroundColor()), pos, fEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
