/*
 * Searches one reflowed page through native calls and keeps only the matches that fall on one
 * sub-page. findStart records that sub-page and starts the native search. findNext and
 * findPrevious then step the whole-page search, read every match rectangle and its sub-page index
 * into reusable buffers, and keep the rectangles on the recorded sub-page in mCurrSubPageRects.
 * getRectsInCurrSubPage returns that list as an array. The remaining public methods convert
 * between sub-page indices and character indices.
 */
package cn.norvavio.moffice.pdf.core.search;

import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.reflow.PDFPageReflow;
import cn.norvavio.moffice.pdf.core.util.PDFUtil;

import java.util.ArrayList;

public class PDFPageReflowSearch {
    /**
     * Zero is the native success code; the find methods here compare against the literal 0, which
     * has the same value.
     */
    private static final int RESULT_SUCCESS = 0;
    /**
     * Sub-page whose matches are kept; findStart sets it and the filtering loops in findNext and
     * findPrevious compare against it.
     */
    private int mCurrSubPageIndex;
    private PDFPageReflow mPageReflow;
    /**
     * Native search handle; every native call receives it together with the reflow page's handle,
     * and the constructor asserts that it is nonzero.
     */
    private long mNativePDFPageSearch;
    /**
     * Matches on the current sub-page from the last step; each step clears it first, so a failed
     * step leaves it empty.
     */
    private ArrayList<RectF> mCurrSubPageRects = new ArrayList();
    /**
     * Grow-only scratch buffers reused across steps; they can be longer than the current match
     * count, so the loops read only the first count entries.
     */
    private RectF[] bufRects;
    private int[] bufInts;

    public PDFPageReflowSearch(long nativePDFPageSearch, PDFPageReflow pageReflow) {
        Assert.assertTrue("nativePDFPageSearch != 0 should be true.", nativePDFPageSearch != 0L);
        this.mNativePDFPageSearch = nativePDFPageSearch;
        this.mPageReflow = pageReflow;
        // Both buffers start with room for one entry and grow in getTempRects and getTempInts.
        this.bufRects = PDFUtil.createRects(1);
        this.bufInts = new int[1];
    }

    public boolean findStart(String str, int mode, int subPageIndex, int charCpStart) {
        this.mCurrSubPageIndex = subPageIndex;
        // The sub-page is stored before the native call, so it is updated even when the call
        // fails.
        return native_findStart(this.mPageReflow.getHandle(), this.mNativePDFPageSearch, str, mode, subPageIndex, charCpStart) == 0;
    }

    public boolean findPrevious() {
        // Clearing first means a step that finds nothing returns false and leaves no stale
        // rectangles.
        this.mCurrSubPageRects.clear();
        if (this.findPreviousInWholePage()) {
            int count = this.getRectCount();
            RectF[] rects = this.getTempRects(count);
            int[] subPageIndex = this.getTempInts(count);
            this.getRects(rects, subPageIndex);

            // Walks the matches from last to first, so this list holds them in the reverse of the
            // native order, while findNext keeps the native order.
            for(int i = count - 1; i >= 0; --i) {
                // Matches on other sub-pages are dropped, so a hit that lies only on another
                // sub-page still makes this method return false.
                if (subPageIndex[i] == this.mCurrSubPageIndex) {
                    // Stores the buffer's own RectF elements rather than copies.
                    this.mCurrSubPageRects.add(rects[i]);
                }
            }
        }

        return this.mCurrSubPageRects.size() > 0;
    }

    public boolean findNext() {
        this.mCurrSubPageRects.clear();
        if (this.findNextInWholePage()) {
            int count = this.getRectCount();
            RectF[] rects = this.getTempRects(count);
            int[] subPageIndex = this.getTempInts(count);
            this.getRects(rects, subPageIndex);

            for(int i = 0; i < count; ++i) {
                // The same sub-page filter as findPrevious, applied in native order.
                if (subPageIndex[i] == this.mCurrSubPageIndex) {
                    this.mCurrSubPageRects.add(rects[i]);
                }
            }
        }

        return this.mCurrSubPageRects.size() > 0;
    }

    private boolean findPreviousInWholePage() {
        return native_findPrevious(this.mPageReflow.getHandle(), this.mNativePDFPageSearch) == 0;
    }

    private boolean findNextInWholePage() {
        return native_findNext(this.mPageReflow.getHandle(), this.mNativePDFPageSearch) == 0;
    }

    private int getRectCount() {
        return native_getRectCount(this.mPageReflow.getHandle(), this.mNativePDFPageSearch);
    }

    public RectF[] getRectsInCurrSubPage() {
        // Copies the kept matches into a new array of exactly their size; the array is empty when
        // nothing was kept.
        RectF[] rightRects = new RectF[this.mCurrSubPageRects.size()];
        this.mCurrSubPageRects.toArray(rightRects);
        return rightRects;
    }

    public int getRects(RectF[] leftTopRightBottoms, int[] subPageIndexs) {
        // These size checks run only in debug builds; in other builds the arrays are passed to the
        // native call unchecked.
        if (Config.DEBUG) {
            int count = this.getRectCount();
            Assert.assertNotNull(leftTopRightBottoms);
            Assert.assertNotNull(subPageIndexs);
            Assert.assertTrue(count <= leftTopRightBottoms.length);
            Assert.assertTrue(count <= subPageIndexs.length);
        }

        return native_getRects(this.mPageReflow.getHandle(), this.mNativePDFPageSearch, leftTopRightBottoms, subPageIndexs);
    }

    private int getCharRangeBySubPageIndex(int subPageIndex, int[] charIndexFromTo) {
        return native_getCharRangeBySubPageIndex(this.mPageReflow.getHandle(), this.mNativePDFPageSearch, subPageIndex, charIndexFromTo);
    }

    public int getSubPageIndexByCp(int charIndex) {
        return native_getSubPageIndexByCharIndex(this.mPageReflow.getHandle(), this.mNativePDFPageSearch, charIndex);
    }

    public int getCpBySubPageNum(int subPageIndex) {
        // The two slots receive the sub-page's character range as from and to; only the from index
        // is returned, and the native return value is not read.
        int[] charIndexs = new int[2];
        this.getCharRangeBySubPageIndex(subPageIndex, charIndexs);
        return charIndexs[0];
    }

    private final RectF[] getTempRects(int count) {
        // Example: with a one-entry buffer, a count of 4 replaces it with a four-entry array, and
        // a later count of 2 reuses that array.
        if (this.bufRects.length < count) {
            this.bufRects = PDFUtil.createRects(count);
        }
        return this.bufRects;
    }

    private final int[] getTempInts(int count) {
        if (this.bufInts.length < count) {
            this.bufInts = new int[count];
        }
        return this.bufInts;
    }

    /**
     * In every native call the first argument is the reflow page handle from getHandle().
     */
    private native int native_findStart(long xref, long nativePDFSearch, String str, int mode, int subPageIndex, int charCpStart);

    private native int native_findPrevious(long xref, long nativePDFSearch);

    private native int native_findNext(long xref, long nativePDFSearch);

    private native int native_getRectCount(long xref, long nativePDFSearch);

    private native int native_getRects(long xref, long nativePDFSearch, RectF[] leftTopRightBottoms, int[] subPageIndexs);

    private native int native_getCharRangeBySubPageIndex(long xref, long nativePDFSearch, int subPageIndex, int[] charIndexFromTo);

    private native int native_getSubPageIndexByCharIndex(long xref, long nativePDFSearch, int charIndex);
}
