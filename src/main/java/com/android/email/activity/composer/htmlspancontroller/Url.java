package com.android.email.activity.composer.htmlspancontroller;

import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

/**
 * This class implements the link (URL span) specific functions, as the colour tags do for their
 * colour: a span counts when its URL is the given one.
 */

public class Url extends Tag {

    public Url(Object span) {
        super(span);
    }

    public Url(Parcel in) {
        super(in);
    }

    /** Creates a link tag for the URL; the caller sets it onto the text. */
    public static Tag createTag(String url) {
        return new Url(new URLSpan(url));
    }

    /** The link to the URL, overlapping from..to, that starts first; null for none. */
    public static Object getStartSpan(Editable text, int from, int to, String url) {
        URLSpan result = null;
        int endPoint = to;
        for (URLSpan span : text.getSpans(from, to, URLSpan.class)) {
            int s = text.getSpanStart(span);
            if (TextUtils.equals(url, span.getURL()) && s <= endPoint) {
                endPoint = s;
                result = span;
            }
        }
        return result;
    }

    /** The link to the URL, overlapping from..to, that ends last; null for none. */
    public static Object getEndSpan(Editable text, int from, int to, String url) {
        URLSpan result = null;
        int endPoint = from;
        for (URLSpan span : text.getSpans(from, to, URLSpan.class)) {
            int e = text.getSpanEnd(span);
            if (TextUtils.equals(url, span.getURL()) && endPoint <= e) {
                endPoint = e;
                result = span;
            }
        }
        return result;
    }

    /**
     * Removes the links to the URL from from..to; unless unSplit is set, their parts outside the
     * range stay links.
     */
    public static void removeSpan(Editable text, int from, int to, boolean unSplit, String url) {
        for (URLSpan span : text.getSpans(from, to, URLSpan.class)) {
            if (!TextUtils.equals(url, span.getURL())) {
                continue;
            }
            int fBegin = text.getSpanStart(span);
            int fEnd = text.getSpanEnd(span);
            Url[] tags = text.getSpans(fBegin, fEnd, Url.class);
            if (tags.length > 0) {
                text.removeSpan(tags[0]);
            }
            if (!unSplit) {
                if (fBegin < from) {
                    text.setSpan(new URLSpan(span.getURL()), fBegin, from, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (to < fEnd) {
                    text.setSpan(new URLSpan(span.getURL()), to, fEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            text.removeSpan(span);
        }
    }

    /** Divides the link (the first one at pos when span is null) to the URL around pos. */
    public static void divideSpan(Editable text, int pos, Object span, String url) {
        URLSpan cSpan;
        if (span == null) {
            URLSpan[] spans = text.getSpans(pos, pos, URLSpan.class);
            if (spans.length == 0) {
                return;
            }
            cSpan = spans[0];
        } else {
            cSpan = (URLSpan) span;
        }
        if (TextUtils.equals(url, cSpan.getURL())) {
            int fBegin = text.getSpanStart(cSpan);
            int fEnd = text.getSpanEnd(cSpan);
            text.removeSpan(cSpan);
            if (fBegin < pos) {
                text.setSpan(new URLSpan(cSpan.getURL()), fBegin, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (pos < fEnd) {
                text.setSpan(new URLSpan(cSpan.getURL()), pos, fEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
