/*
 * Marks a whole list's range as a paragraph span that carries the list's type and a fixed leading
 * margin while drawing nothing itself; item markers come from ListItemSpan. ListSpanBuilder
 * creates it with equal first-line and later-line margins, and the two margins can be written to a
 * Parcel and read back.
 */
package com.velberia.email.widget.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class ListSpan implements LeadingMarginSpan{

    private ListType mListType = ListType.UNNUMBERED;
    private AutoNumberingType mAutoNumberingType = AutoNumberingType.BulletArabicPeriod;
    private String mBulletChar = "•";

    /**
     * Margin for the first line of each paragraph; mRest applies to every later line.
     */
    private final int mFirst;
    private final int mRest;

    private ListSpan(int first, int rest) {
        mFirst = first;
        mRest = rest;
    }

    /**
     * Reads the two margins in the same order that writeToParcel writes them. The list type and
     * bullet keep their defaults.
     */
    public ListSpan(Parcel src) {
        mFirst = src.readInt();
        mRest = src.readInt();
    }

    public ListType getListType() {
        return mListType;
    }

    public void setListType(ListType listType) {
        this.mListType = listType;
    }

    public AutoNumberingType getAutoNumberingType() {
        return mAutoNumberingType;
    }

    public void setAutoNumberingType(AutoNumberingType autoNumberingType) {
        this.mAutoNumberingType = autoNumberingType;
    }

    public String getBulletChar() {
        return mBulletChar;
    }

    public void setBulletChar(String bulletChar) {
        this.mBulletChar = bulletChar;
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(mFirst);
        p.writeInt(mRest);
    }

    public int getLeadingMargin(boolean first) {
        return first ? mFirst : mRest;
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {}

    public static class ListSpanBuilder {

        private ListSpan mListSpan;

        private ListType mListType = ListType.UNNUMBERED;

        private int mFirst = 0;
        private int mRest = 0;

        public ListSpanBuilder setListType(ListType listType) {
            this.mListType = listType;
            return this;
        }

        /**
         * Sets both margins to the same width. ListTagHandler and SpanBuilder pass 0, so list
         * paragraphs get no extra indent from this span.
         */
        public ListSpanBuilder setEvery(int every) {
            this.mRest = every;
            this.mFirst = every;
            return this;
        }

        public ListSpan create() {
            mListSpan  = new ListSpan(mFirst, mRest);
            mListSpan.setListType(mListType);
            return mListSpan;
        }
    }
}
