/*
 * Searches the whole document page by page and wraps around at either end. searchFirst scans
 * forward from a given page through one full cycle of pages. searchNext and searchPrev first step
 * within the current page's PDFPageSearch; when that page has no more matches, they move one page
 * with wrap-around and scan a full cycle in that direction. getPageSearch passes the
 * PDFPageService reference flag from the previous page to the new one, so this class holds it on
 * at most one page, and dispose releases it. searchCancel sets a volatile flag that the page loops
 * check before each page, and endSearch then marks the result as cancel.
 */
package cn.norvavio.moffice.pdf.core.search;

import android.graphics.Matrix;
import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.shared.pagecache.PDFPageService;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;

import java.util.ArrayList;

public class PDFSearchPaged {
    static final String TAG;
    /**
     * Marks that no page is held; mCurOperatePageNum starts at this value and returns to it in
     * dispose.
     */
    static final int INIT_PAGENUM = -1;
    private static final int MAX_INT_VALUE = 2147483647;
    private PDFPageSearch mCurPageSearch;
    /**
     * The 1-based page the cursor is on; pageNumIncrease and pageNumDecrease move it with
     * wrap-around, and a hit sets it to the hit's page.
     */
    private int mCurPageNum;
    /**
     * The page that holds this instance's reference flag and whose search is in mCurPageSearch, or
     * -1 when there is none.
     */
    private int mCurOperatePageNum = -1;
    private volatile boolean mForceCancel;
    /**
     * Stays 0 until searchFirst sets it, and hasFinishSearchFirst relies on that.
     */
    private int mStartPageNum;
    /**
     * Wrap flags, set when a scan passes from the last page to the first or from the first to the
     * last; the next hit reads and clears them to choose its type.
     */
    private boolean mIsFileFirst;
    private boolean mIsFileLast;
    private String mSearchText;
    private PDFDocument mDocument;
    private int mNumOfPages;

    public PDFSearchPaged(PDFDocument document) {
        this.mDocument = document;
        this.mNumOfPages = document.getPageCount();
    }

    public void searchFirst(SearchResult result, int pageNum, String searchText) {
        this.startSearch();
        Assert.assertNotNull(result);
        this.mStartPageNum = pageNum;
        this.mSearchText = searchText;
        this.mCurPageNum = pageNum;
        this.pageForward(pageNum, pageNum, result);
        this.mCurPageNum = result.getPage();
        // A wrap during the first search is not reported: with the start on page 8, a hit on page
        // 2 comes back as normal instead of forwardToFirst.
        if (result.getType() == SearchResult.ResultType.forwardToFirst) {
            this.setResult(result, SearchResult.ResultType.normal);
        }

        this.endSearch(result);
    }

    public void searchNext(SearchResult result) {
        this.startSearch();
        // Continues on the page already held, so its rectangles belong to mCurOperatePageNum.
        if (this.mCurPageSearch.findNext()) {
            this.setResult(result, this.mCurPageSearch.getRects(), SearchResult.ResultType.normal, this.mCurOperatePageNum);
        } else {
            // Example: on page 10 of 10 the cursor wraps to 1 and sets mIsFileFirst, then
            // pageForward(1, 1) scans pages 1 to 10, so a hit on page 2 is reported as
            // forwardToFirst.
            this.pageNumIncrease();
            int nextPage = this.mCurPageNum;
            this.pageForward(nextPage, nextPage, result);
        }

        this.endSearch(result);
    }

    public void searchPrev(SearchResult result) {
        this.startSearch();
        if (this.mCurPageSearch.findPrevious()) {
            this.setResult(result, this.mCurPageSearch.getRects(), SearchResult.ResultType.normal, this.mCurOperatePageNum);
        } else {
            this.pageNumDecrease();
            int prevPage = this.mCurPageNum;
            this.pageBackward(prevPage, prevPage, result);
        }

        this.endSearch(result);
    }

    private void pageForward(int startPageNum, int endSearchNum, SearchResult result) {
        result.reset();
        this.setResult(result, SearchResult.ResultType.none);
        // Equal start and end make the iterator cover all mNumOfPages pages once, beginning at the
        // start page.
        ForwardIter ci = new ForwardIter(startPageNum, endSearchNum, this.mNumOfPages);
        boolean find = false;
        int lastPageNum = -1;

        while (!find && ci.hasNext() && !this.forceCancel()) {
            int pageNum = ci.next();
            // A page number that does not increase shows the scan has wrapped, for example 10
            // followed by 1; a single-page document also sets the flag.
            if (ci.size() == 1 || lastPageNum >= pageNum) {
                this.mIsFileFirst = true;
            }

            // The page must be flagged and parsed before its search object is used.
            this.getPageSearch(pageNum);
            // 0 is STARTPOS_FORWARD, so each page is searched from its beginning.
            this.findStart(0);
            if (this.mCurPageSearch.findNext()) {
                this.mCurPageNum = pageNum;
                SearchResult.ResultType rt = this.mIsFileFirst ? SearchResult.ResultType.forwardToFirst : SearchResult.ResultType.normal;
                this.mIsFileFirst = false;
                this.setResult(result, this.mCurPageSearch.getRects(), rt, this.mCurPageNum);
                find = true;
            }

            lastPageNum = pageNum;
        }

    }


    private void getPageSearch(int pageNum) {
        PDFPageService pageService = PDFPageService.getInstance();
        // The previous page's flag is released before the new page is claimed, so the flag moves
        // from one page to the next.
        if (-1 != this.mCurOperatePageNum) {
            PDFPageService.getInstance().refFlagReset(this.mCurOperatePageNum, 1);
        }

        this.mCurOperatePageNum = pageNum;
        pageService.refFlagSet(this.mCurOperatePageNum, 1);
        pageService.parse(this.mCurOperatePageNum, true);
        this.mCurPageSearch = pageService.getPageSearch(this.mCurOperatePageNum);
    }

    private void pageBackward(int startPageNum, int endSearchNum, SearchResult result) {
        result.reset();
        this.setResult(result, SearchResult.ResultType.none);
        BackwardIter ci = new BackwardIter(startPageNum, endSearchNum, this.mNumOfPages);
        boolean find = false;
        // Starting at the largest int keeps the first page from counting as a wrap; after that, a
        // page number that does not drop, such as 1 followed by 10, marks the jump to the last
        // page.
        int lastPageNum = MAX_INT_VALUE;

        while (!find && ci.hasNext() && !this.forceCancel()) {
            int pageNum = ci.next();
            if (ci.size() == 1 || pageNum >= lastPageNum) {
                this.mIsFileLast = true;
            }

            this.getPageSearch(pageNum);
            // -1 is STARTPOS_BACKWARD, so each page is searched from its end.
            this.findStart(-1);
            if (this.mCurPageSearch.findPrevious()) {
                find = true;
                this.mCurPageNum = pageNum;
                SearchResult.ResultType rt = this.mIsFileLast ? SearchResult.ResultType.backwardToLast : SearchResult.ResultType.normal;
                this.mIsFileLast = false;
                this.setResult(result, this.mCurPageSearch.getRects(), rt, this.mCurPageNum);
            }

            lastPageNum = pageNum;
        }

    }

    private boolean findStart(int direction) {
        int mode = 0;
        // Always searches with mode 0 (MODE_NORMAL) on sub-page 0.
        return this.mCurPageSearch.findStart(this.mSearchText, mode, 0, direction);
    }

    private void setResult(SearchResult result, RectF[] poss, SearchResult.ResultType type, int pageNum) {
        // Old positions are cleared before refilling so rectangles from two hits never mix.
        result.getPositions().clear();
        this.setResult(result, type);
        ArrayList<RectF> positions = result.getPositions();
        PDFPageService service = PDFPageService.getInstance();
        // The page rectangle uses the held page's width and height, and the matrix from it maps
        // each match into display coordinates.
        RectF originalPageRect = new RectF(0.0F, 0.0F, service.getWidth(this.mCurOperatePageNum), service.getHeight(this.mCurOperatePageNum));
        Matrix matrix = service.getDisplayMatrix(this.mCurOperatePageNum, originalPageRect, 0);

        for (int i = 0; i < poss.length; ++i) {
            // mapRect changes each rectangle in place, so the RectF objects returned by getRects
            // are converted and then stored.
            matrix.mapRect(poss[i]);
            positions.add(poss[i]);
        }

        result.setPage(pageNum);
    }


    private void setResult(SearchResult result, SearchResult.ResultType type) {
        result.setType(type);
    }

    private boolean pageNumIncrease() {
        ++this.mCurPageNum;
        // Pages are 1-based: stepping past the last page goes to page 1 and flags the wrap.
        if (this.mCurPageNum > this.mNumOfPages) {
            this.mIsFileFirst = true;
            this.mCurPageNum = 1;
        }

        // Returns true when the cursor lands back on the page where searchFirst started.
        return this.mCurPageNum == this.mStartPageNum;
    }

    private boolean pageNumDecrease() {
        --this.mCurPageNum;
        if (this.mCurPageNum < 1) {
            this.mIsFileLast = true;
            this.mCurPageNum = this.mNumOfPages;
        }

        return this.mCurPageNum == this.mStartPageNum;
    }

    private boolean forceCancel() {
        return this.mForceCancel;
    }

    private void startSearch() {
        // Clears any cancel left from an earlier call so that a cancel affects only the search in
        // progress.
        this.mForceCancel = false;
    }

    private void endSearch(SearchResult result) {
        if (this.forceCancel()) {
            this.setResult(result, SearchResult.ResultType.cancel);
        }

    }

    public void dispose() {
        if (-1 != this.mCurOperatePageNum) {
            PDFPageService.getInstance().refFlagReset(this.mCurOperatePageNum, 1);
            this.mCurOperatePageNum = -1;
        }

    }

    public void searchCancel() {
        this.mForceCancel = true;
    }

    public boolean hasFinishSearchFirst() {
        // Page numbers are 1-based, so a value of 0 means searchFirst has not run yet.
        return this.mStartPageNum != 0;
    }

    static {
        // TAG is set only in debug builds and is null otherwise.
        TAG = Config.DEBUG ? PDFSearchPaged.class.getSimpleName() : null;
    }
}
