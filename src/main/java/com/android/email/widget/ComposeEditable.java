/*
 * A text buffer that applies the owning ComposeEditText's current formatting to text inserted into
 * it. Every edit goes through replace, which does the plain replacement first. For ordinary text
 * it then compares the spans already covering the new range with the editor's settings: a span
 * that no longer matches is cut back around the new text, and a span for the current setting is
 * added when it differs from the default. Image marker strings skip this and get an ImageSpan
 * through the three-argument insert. Only the nested Factory creates instances.
 */
package com.android.email.widget;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.util.ArrayList;

public class ComposeEditable extends SpannableStringBuilder {
    private static final String TAG = "ComposeEditable";
    private static final boolean DEBUG = true;
    private static final String IMAGE_HEAD_FILE = "file://";
    private static final String IMAGE_HEAD_CONTENT = "content://";
    private static final String IMAGE_ATT_HEAD = "cid:";
    private ComposeEditText mEditText;
    private boolean isInsideReplace = false;
    
    /**
     * ComposeEditText.setStrongEditable installs this so the platform builds this class for the
     * field's text; each buffer keeps the editor whose settings it reads.
     */
    public static class Factory extends Editable.Factory {
        private ComposeEditText mEditText;

        public Factory(ComposeEditText v) {
            mEditText = v;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            return new ComposeEditable(source, mEditText);
        }
    }

    private ComposeEditable(CharSequence source, ComposeEditText et) {
        super(source);

        mEditText = et;
    }

    @Override
    public SpannableStringBuilder replace(int st, int en, CharSequence source, int start, int end) {
        return internalReplace(st, en, source, start, end);
    }

    private SpannableStringBuilder internalReplace(int st, int en, CharSequence source, int start,
            int end) {
        Log.i(TAG, "internalReplace tb = " + source + "; start = " + st + "; end = " + en);
        Log.i(TAG, "this.length = " + this.length());
        
        String ss = source.subSequence(start, end).toString();
        // The replacement runs before any span work, so st to st + ad below refers to the text
        // after the edit.
        SpannableStringBuilder spanRegx = super.replace(st, en, source, start, end);
        
         // Deletions give an empty string and image markers are styled by insert, so neither gets
         // formatting spans.
         if(isImgUri(ss)||TextUtils.isEmpty(ss))
         {
            return spanRegx;
         }
        
        int ad = ss.length();

        // 判断是否应该出现这个span

        if (st + ad > 5000) {
            return spanRegx;
        }
        // Normally the editor's editable is this buffer, so after the replacement the range st to
        // st + ad fits inside it.
        int subLength = mEditText.getEditableText().length();
        if (st + ad <= subLength) {
            Object[] spans = getBoldSpans(st, st + ad);
            
            // Typing with bold off inside bold text splits the bold span; typing with bold on
            // where no bold span exists adds one.
            if (!mEditText.getIsBold() && spans.length > 0) {
                setStrongSpan(ComposeEditText.BOLD, Typeface.BOLD, st, ad, spans[0]);
            } else if (mEditText.getIsBold() && spans.length == 0) {
                setSpan(getSpan(ComposeEditText.BOLD, Typeface.BOLD), st, st + ad,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            Log.i(TAG, "mEditText.getSize() = " + mEditText.getSize());

            // Stays 1.0 when no size span covers the range, otherwise takes that span's factor. It
            // is used below to avoid adding a span equal to the existing one.
            float size = 1.0f;
            spans = getSpans(st, st + ad, RelativeSizeSpan.class);
            if (spans.length > 0) {
                size = ((RelativeSizeSpan) spans[0]).getSizeChange();
                if (mEditText.getSize() != size) {
                    size = ((RelativeSizeSpan) spans[0]).getSizeChange();
                    setStrongSpan(ComposeEditText.SIZE, size, st, ad, spans[0]);
                }
            }

            // Example: typing at size 1.5 inside a 1.2 span splits the 1.2 span and adds a 1.5
            // span. Typing at size 1.0 inside the same span only splits it.
            if (mEditText.getSize() != mEditText.getDefaultSize() && mEditText.getSize() != size) {
                setSpan(getSpan(ComposeEditText.SIZE, mEditText.getSize()), st, st + ad,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Log.i(TAG, "mEditText.getForeColor() = " + mEditText.getForeColor());

            spans = getSpans(st, st + ad, ForegroundColorSpan.class);
            if (spans.length > 0 && mEditText.getForeColor() != ((ForegroundColorSpan) spans[0])
                    .getForegroundColor()) {

                setStrongSpan(ComposeEditText.FOREGROUND_COLOR,
                        ((ForegroundColorSpan) spans[0]).getForegroundColor(), st, ad, spans[0]);
            }

            // Unlike bold and size, a color span is added whenever the setting differs from the
            // sentinel, even if an existing span already has that color.
            if (mEditText.getForeColor() != ComposeEditText.CONTENT_FOREGROUND_COLOR) {
                setSpan(getSpan(ComposeEditText.FOREGROUND_COLOR, mEditText.getForeColor()), st, st + ad,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Log.i(TAG, "mEditText.getBackColor() = " + mEditText.getBackColor());
            Log.i(TAG, "mEditText.getBackColor() spans.length = " + spans.length);
            spans = getSpans(st, st + ad, BackgroundColorSpan.class);
            if (spans.length > 0 && mEditText.getBackColor() != ((BackgroundColorSpan) spans[0])
                    .getBackgroundColor()) {
                setStrongSpan(ComposeEditText.BACKGROUND_COLOR,
                        ((BackgroundColorSpan) spans[0]).getBackgroundColor(), st, ad, spans[0]);
            }

            if (mEditText.getBackColor() != ComposeEditText.CONTENT_BACKGROUND_COLOR) {
                setSpan(getSpan(ComposeEditText.BACKGROUND_COLOR, mEditText.getBackColor()), st, st + ad,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (mEditText.getIsItalic()) {
                setSpan(new StyleSpan(Typeface.ITALIC), st, st + ad,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spanRegx;
    }

    /**
     * Removes span and re-adds the same kind of span, with value changes, only on the parts
     * outside the new text. Example: a bold span over 0 to 10 with three chars typed at 4 (st 4,
     * ad 3) becomes bold spans over 0 to 4 and 7 to 10.
     */
    private void setStrongSpan(int flag, float changes, int st, int ad, Object span) {

        Log.i(TAG, "span.start = " + getSpanStart(span) + " ; span.end = " + getSpanEnd(span));
        int spanStart = getSpanStart(span);
        int spanEnd = getSpanEnd(span);
        removeSpan(span);

        if (spanStart < st) {
            setSpan(getSpan(flag, changes), spanStart, st, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (st + ad < spanEnd) {
            setSpan(getSpan(flag, changes), st + ad, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Keeps only StyleSpan instances whose style is exactly BOLD; bold-italic spans are left out.
     */
    private Object[] getBoldSpans(int st, int en) {
        StyleSpan[] all = getSpans(st, en, StyleSpan.class);
        ArrayList<Object> bold = new ArrayList<Object>();
        for (StyleSpan span : all) {
            if (span.getStyle() == Typeface.BOLD) {
                bold.add(span);
            }
        }
        return bold.toArray();
    }

    /**
     * Color values and the bold style arrive through the float parameter and are cast to int here;
     * an unknown flag produces a RelativeSizeSpan.
     */
    private Object getSpan(int flag, float changes) {
        Object span = null;

        switch (flag) {
            case ComposeEditText.SIZE:
                span = new RelativeSizeSpan(changes);
                break;
            case ComposeEditText.BOLD:
                span = new StyleSpan((int) changes);
                break;
            case ComposeEditText.FOREGROUND_COLOR:
                span = new ForegroundColorSpan((int) changes);
                break;
            case ComposeEditText.BACKGROUND_COLOR:
                span = new BackgroundColorSpan((int) changes);
                break;
            default:
                span = new RelativeSizeSpan(changes);
                break;
        }

        return span;
    }

    /**
     * The whole string must match: optional leading newlines, "cid:", then "file" or "content",
     * any characters, a fixed domain suffix, and optional trailing newlines.
     */
    private boolean isImgUri(String ss) {
        return ss != null && ss.matches("(\\n)*cid:(file|content).*(OPPO\\.com)\\n*");
    }

    /**
     * The plain insert goes through replace, which returns early for an image marker, so the span
     * is set here. Example: where 10 and a 20-char text with "cid:" at offset 1 give start 11 and
     * length 19, so the span covers 11 up to 29 and leaves out the last inserted char. Nothing is
     * set when imageSpan is null or the span would pass 5000.
     */
    public SpannableStringBuilder insert(int where, CharSequence tb, ImageSpan imageSpan) {
        SpannableStringBuilder spanRegx = super.insert(where, tb);
        int start = 0, length = 0;
        Log.i(TAG, "insert 3333 tb = " + tb + ";  where =" + where);
        if (tb != null && isImgUri(tb.toString()) && imageSpan != null) {
            if (-1 != tb.toString().indexOf(IMAGE_ATT_HEAD)) {
                start = where + tb.toString().indexOf(IMAGE_ATT_HEAD);
            } else {
                start = 0;
            }
            length = where + tb.toString().length() - start;
            if (start + length <= 5000) {

                setSpan(imageSpan, start, start + length - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanRegx;
    }

}
