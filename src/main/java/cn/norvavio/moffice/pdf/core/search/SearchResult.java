/*
 * Holds one search hit for the viewer: its page, sub-page, screen index, match rectangles and a
 * ResultType, plus reflow fields that callers set. PDFSearchPaged fills it in place: it clears the
 * positions with reset, adds mapped rectangles through the live list from getPositions, and sets
 * the type and page. hasFound reads the type to tell a hit apart from none or cancel.
 */
package cn.norvavio.moffice.pdf.core.search;

import android.graphics.RectF;

import cn.norvavio.moffice.pdf.core.reflow.PDFSubPageIndex;

import java.util.ArrayList;

/**
 * 一个结果表示一个页或子页
 */
public class SearchResult {
    private int mPage;
    private int mSubPage;
    private PDFSubPageIndex mScreen;
    /**
     * Live list of match rectangles; getPositions returns it directly, so callers change it in
     * place.
     */
    private ArrayList<RectF> mPositions;
    /**
     * Starts as normal; PDFSearchPaged sets it on every search call.
     */
    private SearchResult.ResultType mResultType;

    private int mReflowPageNum;
    private int mReflowSubPageNum;
    private boolean mIsBackwardReflow;
    private float mFirstPageTopIndent;
    private float mLastPageBottomIndent;
    private int mCurScreenNum;
    private boolean mIsCycle;

    public SearchResult() {
        // Page 0 until setPage is called; PDFSearchPaged sets 1-based page numbers.
        mPage = 0;
        mResultType = SearchResult.ResultType.normal;
        mPositions = new ArrayList();
    }

    public void setType(SearchResult.ResultType resultType) {
        mResultType = resultType;
    }

    public PDFSubPageIndex getScreen() {
        return mScreen;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int pageNumber) {
        this.mPage = pageNumber;
    }

    public int getSubPage() {
        return mSubPage;
    }

    public void setSubPage(int subPage) {
        this.mSubPage = subPage;
    }

    public void setScreen(PDFSubPageIndex screen) {
        mScreen = screen;
    }

    public void addPos(RectF rectf) {
        mPositions.add(rectf);
    }

    public void reset() {
        // Clears only the positions; the type, page and reflow fields keep their values, which is
        // why PDFSearchPaged sets the type right after calling it.
        mPositions.clear();
    }

    public int getReflowPageNum() {
        return mReflowPageNum;
    }

    public void setReflowPageNum(int mReflowPageNum) {
        this.mReflowPageNum = mReflowPageNum;
    }


    public int getReflowSubPageNum() {
        return mReflowSubPageNum;
    }

    public void setReflowSubPageNum(int mReflowSubPageNum) {
        this.mReflowSubPageNum = mReflowSubPageNum;
    }


    public boolean getIsBackwardReflow() {
        return mIsBackwardReflow;
    }

    public void setIsBackwardReflow(boolean tag) {
        this.mIsBackwardReflow = tag;
    }


    public float getFirstPageTopIndent() {
        return mFirstPageTopIndent;
    }

    public void setFirstPageTopIndent(float indent) {
        this.mFirstPageTopIndent = indent;
    }


    public float getLastPageBottomIndent() {
        return mLastPageBottomIndent;
    }

    public void setLastPageBottomIndent(float indent) {
        this.mLastPageBottomIndent = indent;
    }


    public int getCurScreenNum() {
        return mCurScreenNum;
    }

    public void setCurrentScreenNum(int curScreenNum) {
        mCurScreenNum = curScreenNum;
    }


    public boolean getIsCycle() {
        return mIsCycle;
    }

    public void setIsCycle(boolean tag) {
        mIsCycle = tag;
    }


    public ArrayList<RectF> getPositions() {
        return mPositions;
    }

    public ResultType getType() {
        return mResultType;
    }

    public boolean hasFound() {
        ResultType type = this.getType();
        // normal, forwardToFirst and backwardToLast all count as found.
        return SearchResult.ResultType.none != type && SearchResult.ResultType.cancel != type;
    }

    @Override
    public String toString() {
        String poss;
        // Shows only the first rectangle, and "null" when there is none.
        if (mPositions == null || mPositions.size() == 0) {
            poss = "null";
        } else {
            poss = mPositions.get(0).toString();
        }
        // The screen is shown as page-subpage, for example "3-1", or as "null" when no screen is
        // set.
        String num = mScreen == null ? "null" : String.format("%d-%d", mScreen.getPageNum(), mScreen.getSubPageNum());
        return String.format("num:%s, type:%s, pos:%s", num, mResultType.toString(), poss);
    }

    public static enum ResultType {
        normal,
        /**
         * Set by PDFSearchPaged when a forward scan found the hit after wrapping from the last
         * page to the first, or in a single-page document.
         */
        forwardToFirst,
        /**
         * The backward counterpart: the hit was found after wrapping from the first page to the
         * last.
         */
        backwardToLast,
        /**
         * No page in the scanned range matched.
         */
        none,
        /**
         * searchCancel was called during the search call that produced this result.
         */
        cancel;

        private ResultType() {
        }
    }
}
