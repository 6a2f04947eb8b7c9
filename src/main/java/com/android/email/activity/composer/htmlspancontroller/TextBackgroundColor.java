package com.android.email.activity.composer.htmlspancontroller;

import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

/**
 * This class implements background color specific functions for Background color span.
 */

public class TextBackgroundColor extends Tag {

    /**
     * Instantiates a new text back ground color.
     *
     * @param span the span
     */
    public TextBackgroundColor(Object span) {
        // Wraps an existing span object; no span is created or attached here.
        super(span);
    }

    /**
     * Instantiates a new text back ground color.
     *
     * @param in the in
     */
    public TextBackgroundColor(Parcel in) {
        super(in);
    }

    /**
     * Creates background color tag.
     *
     * @param color the color code
     * @return the tag
     */
    public static Tag createTag(int color) {
        // The new span is not attached to any text; the caller sets the returned tag onto the
        // Editable.
        BackgroundColorSpan bCS = new BackgroundColorSpan(color);
        return new TextBackgroundColor(bCS);
    }

    /**
     * Gets start offset of detected background color span for given from offset and to offset.
     *
     * @param text the text
     * @param from the from
     * @param to   the to
     * @param colorCode  the color code
     * @return the start offset
     */
    public static Object getStartSpan(Editable text, int from, int to, int colorCode) {
        // Returns the matching-color span that starts earliest among the spans overlapping
        // from..to, or null if none has colorCode. On equal starts the later array entry wins
        // because of "<=". Example: matching spans [2,8) and [5,12), from 6, to 10, returns [2,8).
        BackgroundColorSpan result = null;
        BackgroundColorSpan[] spans = text.getSpans(from, to, BackgroundColorSpan.class);
        int endPoint = to;
        if (spans.length > 0) {
            for (int i = 0; i < spans.length; ++i) {
                BackgroundColorSpan span = spans[i];
                if (colorCode == span.getBackgroundColor()) {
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
     * Gets end offset of detected background color span for given from offset and to offset.
     *
     * @param text the text
     * @param from the from
     * @param to   the to
     * @param colorCode  the color code
     * @return the end offset
     */
    public static Object getEndSpan(Editable text, int from, int to, int colorCode) {
        // Returns the matching-color span that ends latest. Because endPoint starts at "to", a
        // span ending before "to" is never chosen. Example: [2,8) and [5,12), from 6, to 10,
        // returns [5,12). With only [2,8), it returns null.
        BackgroundColorSpan result = null;
        BackgroundColorSpan[] spans = text.getSpans(from, to, BackgroundColorSpan.class);
        int endPoint = to;
        if (spans.length > 0) {
            for (int i = 0; i < spans.length; ++i) {
                BackgroundColorSpan span = spans[i];
                if (colorCode == span.getBackgroundColor()) {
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
     * Removes background color span from from offset1 to to offset with un-split concept if unSplit is true.
     *
     * @param text the text
     * @param from the from
     * @param to   the to
     * @param unSplit the un split
     * @param colorCode  the color code
     */
    public static void removeSpan(Editable text, int from, int to, boolean unSplit, int colorCode) {
        // Clears colorCode from from..to. When unSplit is false, the parts of each span outside
        // the range are re-created as new spans. Example: span [2,12), from 5, to 8 leaves [2,5)
        // and [8,12). When unSplit is true, the whole span goes.
        BackgroundColorSpan[] nSpans = text.getSpans(from, to, BackgroundColorSpan.class);
        for (BackgroundColorSpan span : nSpans) {
            if (colorCode == span.getBackgroundColor()) {
                int fBegin = text.getSpanStart(span);
                int fEnd = text.getSpanEnd(span);
                TextBackgroundColor[] texts = text.getSpans(
                        fBegin, fEnd, TextBackgroundColor.class);
                if (texts.length > 0) {
                    // Only the first wrapper tag over the span's extent is removed; any others
                    // stay attached.
                    text.removeSpan(texts[0]);
                }
                if (!unSplit) {
                    if (fBegin < from) {
                        text.setSpan(new BackgroundColorSpan(span.getBackgroundColor()), fBegin, from,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (to < fEnd) {
                        text.setSpan(new BackgroundColorSpan(span.getBackgroundColor()), to, fEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // The original is detached last. The kept pieces are new objects, so they do not
                // share identity with it.
                text.removeSpan(span);
            }
        }
    }

    /**
     * Divides background color span's around given offset.
     *
     * @param text the text
     * @param pos  the pos
     * @param span the span
     * @param colorCode  the color code
     */
    public static void divideSpan(Editable text, int pos, Object span, int colorCode) {
        // When span is null, the first BackgroundColorSpan at pos is used; nothing happens if
        // there is none. Nothing happens either if its color differs from colorCode. Example:
        // [3,9) at pos 6 becomes [3,6) and [6,9); an empty half is not created.
        BackgroundColorSpan cSpan = null;
        if (span == null) {
            BackgroundColorSpan[] spans = text.getSpans(
                    pos, pos, BackgroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                cSpan = spans[0];
            } else {
                return;
            }
        } else {
            cSpan = (BackgroundColorSpan) span;
        }
        if (colorCode == cSpan.getBackgroundColor()) {
            // Start and end are read before removal, since a detached span reports -1 for both.
            int fBegin = text.getSpanStart(cSpan);
            int fEnd = text.getSpanEnd(cSpan);
            text.removeSpan(cSpan);
            if (fBegin < pos) {
                text.setSpan(new BackgroundColorSpan(cSpan.getBackgroundColor()), fBegin, pos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (pos < fEnd) {
                text.setSpan(new BackgroundColorSpan(cSpan.getBackgroundColor()), pos, fEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
