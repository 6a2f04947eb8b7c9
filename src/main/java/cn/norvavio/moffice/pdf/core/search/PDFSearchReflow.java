/*
 * Finds occurrences of a search string across a reflowed PDF, where each page is split into
 * sub-pages and a "screen" is a run of sub-pages described by a list of indents (page, sub-page,
 * indent offset, sub-page count). searchFirst, searchNext and searchPrev drive pageForward or
 * pageBackward. These walk screen by screen through reflowSearchForward or reflowSearchBackward
 * until a sub-page's PDFPageReflowSearch reports a match, a wrapped search with no match passes
 * its start, or searchCancel raises the cancel flag. Finished screens have their indents cached in
 * mPageIndents under their screen number: forward-laid screens are numbered from 0 up,
 * backward-laid ones below 0, so later passes replay the stored layout. The current screen, its
 * neighbours and the wrap flags are shared fields that each later call resumes from, so searchNext
 * and searchPrev depend on a prior searchFirst having set mCurPageSearch and mCurPageNum.
 */
package cn.norvavio.moffice.pdf.core.search;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Pair;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.reflow.PDFPageReflow;
import cn.norvavio.moffice.pdf.core.reflow.PDFPageReflowCache;
import cn.norvavio.moffice.pdf.core.reflow.PDFReflowContext;
import cn.norvavio.moffice.pdf.core.reflow.PDFReflowException;
import cn.norvavio.moffice.pdf.core.reflow.PDFSubPageIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All search state lives in instance fields and the three search entry points are synchronized on
 * this object. searchCancel, isWorking and the indent accessors are not synchronized, so they can
 * be called from another thread while a search runs.
 */
public class PDFSearchReflow {
    private static final int CACHE_SIZE = 2;
    private static final String TAG = "PDFSearchReflow";
    /**
     * Screen currently being searched; its indent list grows as sub-pages are visited, and it is
     * the screen copied into each result.
     */
    private PDFSubPageIndex mCurPageNum;
    /**
     * Position in mCurPageNum's indent list from which the backward walk resumes; setting it to
     * indentCount() makes the walk start from the last stored entry.
     */
    private int mCurSearchedSubPageIndex;
    /**
     * Search object of the most recently reflowed sub-page; searchNext and searchPrev first try to
     * continue inside it before moving on.
     */
    private PDFPageReflowSearch mCurPageSearch;
    private PDFReflowContext mContext;
    /**
     * Number of the current screen and the key into mPageIndents: 0 and above for screens laid out
     * forward, below 0 for screens laid out backward.
     */
    private int mCurScreenNum;
    /**
     * Page and sub-page of the last match, reused in results for further matches found on the same
     * sub-page.
     */
    private int mFoundPageNum;
    private int mFoundSubPageNum;
    /**
     * Indent lists of finished screens keyed by screen number; cleared whenever a search wraps,
     * because screen numbering restarts then.
     */
    private HashMap<Integer, ArrayList<PDFSubPageIndex.Indent>> mPageIndents;
    /**
     * Stays true until a search call finds a match and is reset only by searchFirst; together with
     * mHasCycled it stops a wrapped search that finds nothing.
     */
    private boolean mHasNeverFound;
    /**
     * Neighbouring screens of mCurPageNum once they are known; null means not computed yet.
     */
    private PDFSubPageIndex mNextScreenIndex;
    private PDFSubPageIndex mPrevScreenIndex;
    private String mSearchText;
    /**
     * Screen searchFirst started from, used as the stop position of a wrapped search that finds
     * nothing.
     */
    private PDFSubPageIndex mStartPageNum;
    /**
     * volatile so that a cancel raised by the unsynchronized searchCancel is seen by a search loop
     * running on another thread.
     */
    private volatile boolean mForceCancel;
    private boolean mIsWorking;
    /**
     * Set when reaching the current screen wrapped past the last page (to start) or past the first
     * page (to end); matches are then reported as forwardToFirst or backwardToLast.
     */
    private boolean mIsCycleToStart;
    private boolean mIsCycleToEnd;
    /**
     * Set once the current search has wrapped at least once; only searchFirst clears it.
     */
    private boolean mHasCycled;
    /**
     * Out-value slot written by getNextScreenIndex and getPrevScreenIndex: the neighbouring screen
     * and whether reaching it wraps around.
     */
    private Pair<PDFSubPageIndex, Boolean> mPair;

    /**
     * A null context fails the assertion. The search gets its own PDFReflowContext over the same
     * document and parameters but with a separate two-entry reflow cache, which clearReflowCache
     * and closeDirectly act on.
     */
    public PDFSearchReflow(final PDFReflowContext context) {
        this.mCurScreenNum = 0;
        this.mFoundPageNum = -1;
        this.mFoundSubPageNum = -1;
        this.mCurSearchedSubPageIndex = -1;
        this.mPageIndents = new HashMap<Integer, ArrayList<PDFSubPageIndex.Indent>>();
        this.mHasNeverFound = true;
        this.mPair = new Pair<PDFSubPageIndex, Boolean>(null, null);
        Assert.assertNotNull(context);
        this.mContext = new PDFReflowContext(context.getDocument(), new PDFPageReflowCache(2), context.getParams());
    }

    /**
     * Starts a new search from a copy of startScreen numbered listPageIndex; all navigation and
     * wrap state is reset and the reflow cache emptied before scanning forward.
     */
    public synchronized void searchFirst(final SearchResult result, final PDFSubPageIndex startScreen, final int listPageIndex, final String searchText) {
        this.startSearch();
        Assert.assertNotNull(result);
        this.mStartPageNum = new PDFSubPageIndex(startScreen, true);
        this.mSearchText = searchText;
        this.mCurPageNum = new PDFSubPageIndex(this.mStartPageNum);
        this.mCurScreenNum = listPageIndex;
        this.mNextScreenIndex = null;
        this.mPrevScreenIndex = null;
        this.mHasNeverFound = true;
        this.mIsCycleToStart = false;
        this.mIsCycleToEnd = false;
        this.mHasCycled = false;
        this.mContext.clearReflowCache();
        try {
            this.pageForward(this.mStartPageNum, result);
            // A first search that had to wrap to reach its match is reported as a normal result
            // rather than forwardToFirst.
            if (result.getType() == SearchResult.ResultType.forwardToFirst) {
                this.setResult(result, SearchResult.ResultType.normal);
            }
        } catch (PDFReflowException e) {
            KSLog.w("PDFSearchReflow", "searchFirst: ", e);
            this.setResult(result, SearchResult.ResultType.none);
        }
        this.endSearch(result);
    }

    /**
     * Continues forward from the last match: first within the same sub-page, then from the
     * sub-page after it, or from the next screen once the current one was finished.
     */
    public synchronized void searchNext(final SearchResult result) {

        this.startSearch();
        // Another match in the sub-page already being searched needs no reflow; the result reuses
        // the current screen and the last found page numbers.
        if (this.mCurPageSearch.findNext()) {
            final RectF[] rects = this.getPageReflowSearchRects();
            // A screen laid out backward has no start page or sub-page (-1), so its end page and
            // sub-page anchor the reflow instead, and isBackwardReflow records that. Example:
            // start -1/-1 with end 5/2 gives reflow page 5, sub-page 2, backward true.
            final int reflowPageNum = (this.mCurPageNum.getPageNum() != -1) ? this.mCurPageNum.getPageNum() : this.mCurPageNum.getEndPageNum();
            final int reflowSubPageNum = (this.mCurPageNum.getSubPageNum() != -1) ? this.mCurPageNum.getSubPageNum() : this.mCurPageNum.getEndSubPageNum();
            Assert.assertTrue("reflowPageNum != -1 && reflowSubPageNum != -1 should be true.", reflowPageNum != -1 && reflowSubPageNum != -1);
            final boolean isBackwardReflow = this.mCurPageNum.getPageNum() == -1 || this.mCurPageNum.getSubPageNum() == -1;
            final SearchResult.ResultType type = SearchResult.ResultType.normal;
            final PDFSubPageIndex mCurPageNum = this.mCurPageNum;
            // Forward results pass the screen's first indent as the first page's top indent and 0
            // as the last page's bottom indent.
            this.setResult(result, rects, type, mCurPageNum, reflowPageNum, reflowSubPageNum, isBackwardReflow, mCurPageNum.firstIndent().indent, 0.0f, this.mFoundPageNum, this.mFoundSubPageNum, this.mCurScreenNum, false);
        }
        else {
            try {
                this.mPrevScreenIndex = null;
                this.mIsCycleToEnd = false;
                // A null mNextScreenIndex means the next screen is not known yet, so pageForward
                // resumes the current screen from its last indent; otherwise the search steps onto
                // the next screen.
                if (this.mNextScreenIndex != null) {
                    // The next screen starting on an earlier page than the current screen ends
                    // means the step wrapped to the first page.
                    if (this.mNextScreenIndex.getPageNum() < this.mCurPageNum.getEndPageNum()) {
                        this.mIsCycleToStart = true;
                    }
                    this.mPrevScreenIndex = this.mCurPageNum;
                    (this.mCurPageNum = this.mNextScreenIndex).resetToBeOnlyStart();
                    this.mNextScreenIndex = null;
                    // After wrapping, the first page is laid out from its top, so the first indent
                    // is forced to 0.
                    if (this.mIsCycleToStart) {
                        this.mCurPageNum.getIndent(0).indent = 0.0f;
                    }
                    ++this.mCurScreenNum;
                }
                this.pageForward(this.mCurPageNum, result);
            } catch (PDFReflowException e) {
                KSLog.w("PDFSearchReflow", "searchNext", e);
                this.setResult(result, SearchResult.ResultType.none);
            }
        }
        this.endSearch(result);
    }

    public synchronized void searchPrev(final SearchResult result) {
        this.startSearch();
        if (this.mCurPageSearch.findPrevious()) {
            final RectF[] rects = this.getPageReflowSearchRects();
            final int reflowPageNum = (this.mCurPageNum.getPageNum() != -1) ? this.mCurPageNum.getPageNum() : this.mCurPageNum.getEndPageNum();
            final int reflowSubPageNum = (this.mCurPageNum.getSubPageNum() != -1) ? this.mCurPageNum.getSubPageNum() : this.mCurPageNum.getEndSubPageNum();
            Assert.assertTrue("reflowPageNum != -1 && reflowSubPageNum != -1 should be true.", reflowPageNum != -1 && reflowSubPageNum != -1);
            final boolean isBackwardReflow = this.mCurPageNum.getPageNum() == -1 || this.mCurPageNum.getSubPageNum() == -1;
            final SearchResult.ResultType type = SearchResult.ResultType.normal;
            final PDFSubPageIndex mCurPageNum = this.mCurPageNum;
            this.setResult(result, rects, type, mCurPageNum, reflowPageNum, reflowSubPageNum, isBackwardReflow, 0.0f, mCurPageNum.lastIndent().indent, this.mFoundPageNum, this.mFoundSubPageNum, this.mCurScreenNum, false);
        }
        else {
            // Searching back from the first sub-page of a screen whose previous screen is unknown;
            // the previous screen is computed now from the history or the page layout.
            if (this.mCurSearchedSubPageIndex == 0 && this.mPrevScreenIndex == null) {
                this.getPrevScreenIndex(this.mCurPageNum, this.mCurScreenNum);
                Assert.assertNotNull("mPair.first should not be null", this.mPair.first);
                this.mPrevScreenIndex = this.mPair.first;
                this.mIsCycleToEnd = this.mPair.second;
            }
            try {
                this.mNextScreenIndex = null;
                this.mIsCycleToStart = false;
                if (this.mPrevScreenIndex != null) {
                    // The previous screen ending on a later page than the current screen starts
                    // means the step wrapped to the last page.
                    if (this.mPrevScreenIndex.getEndPageNum() > this.mCurPageNum.getPageNum()) {
                        this.mIsCycleToEnd = true;
                    }
                    this.mNextScreenIndex = this.mCurPageNum;
                    (this.mCurPageNum = this.mPrevScreenIndex).resetToBeOnlyEnd();
                    this.mPrevScreenIndex = null;
                    // After wrapping, the last indent's sub-page and count are set to -1 so
                    // reflowSearchBackward takes them from a fresh reflow of that page, where a
                    // sub-page of -1 becomes the page's last sub-page.
                    if (this.mIsCycleToEnd) {
                        this.mCurPageNum.lastIndent().indent = 0.0f;
                        this.mCurPageNum.lastIndent().subPageNum = -1;
                        this.mCurPageNum.lastIndent().subPageCount = -1;
                        this.mCurPageNum.setEndSubPageNum(-1);
                    }
                    --this.mCurScreenNum;
                    // indentCount() lies past the last entry, so the backward history walk starts
                    // from the screen's last stored sub-page.
                    this.mCurSearchedSubPageIndex = this.mCurPageNum.indentCount();
                }
                this.pageBackward(this.mCurPageNum, result);
            } catch (PDFReflowException e) {
                KSLog.w("PDFSearchReflow", "searchPrev", e);
                this.setResult(result, SearchResult.ResultType.none);
            }
        }
        this.endSearch(result);
    }

    /**
     * Returns the live map rather than a copy; changes made by the caller affect later searches.
     */
    public HashMap<Integer, ArrayList<PDFSubPageIndex.Indent>> getPageIndents() {
        return this.mPageIndents;
    }

    /**
     * Drops all cached screen layouts, so the next pass through any screen lays it out again.
     */
    public void clearPageIndents() {
        this.mPageIndents.clear();
    }

    /**
     * Walks forward screen by screen from a copy of start until a match is found, the search is
     * cancelled, or a wrapped search passes start with no match. The result is set to none first
     * and stays none if the loop ends without a match.
     */
    private void pageForward(final PDFSubPageIndex start, final SearchResult result) throws PDFReflowException {
        result.reset();
        this.setResult(result, SearchResult.ResultType.none);
        this.mFoundPageNum = -1;
        this.mFoundSubPageNum = -1;
        PDFSubPageIndex cur = new PDFSubPageIndex(start);
        boolean isRequestScreenStartSet = false;
        // Cancellation is checked only here, between screens, so a screen that is being searched
        // is finished first.
        while (cur != null && !this.forceCancel()) {
            // On the first wrap within this call, the cached layouts and reflows are dropped and
            // numbering restarts at 0, since screens counted from the first page no longer match
            // the old numbers.
            if (this.mIsCycleToStart) {
                this.mHasCycled = true;
                if (!isRequestScreenStartSet) {
                    this.mPageIndents.clear();
                    this.mContext.clearReflowCache();
                    this.mCurScreenNum = 0;
                    isRequestScreenStartSet = true;
                }
                if (Config.DEBUG) {
                    final PDFSubPageIndex.Indent firstIndent = start.firstIndent();
                    if (firstIndent.pageNum == 0 && firstIndent.subPageNum == 0) {
                        Assert.assertTrue("If we cycled to start, the first reflow indent should be 0.0", 0.0f == cur.firstIndent().indent);
                    }
                }
            }
            // A null list means this screen was never finished before, so its layout is computed
            // from reflowed pages instead of replayed.
            final ArrayList<PDFSubPageIndex.Indent> indents = this.mPageIndents.get(this.mCurScreenNum);
            final FindRet ret = this.reflowSearch(cur, false, indents, this.mCurScreenNum);
            if (ret.mFinishedCurScreen) {
                // A replayed screen keeps its stored layout. A newly finished screen has its
                // indents cloned into the cache, and each indent must already carry a real
                // sub-page number and count.
                if (indents != null) {
                    if (Config.DEBUG && cur.getPageNum() != -1) {
                        Assert.assertTrue(cur.mIndents.equals(indents));
                    }
                }
                else {
                    final int size = cur.mIndents.size();
                    final ArrayList<PDFSubPageIndex.Indent> newIndentsList = new ArrayList<PDFSubPageIndex.Indent>(size);
                    for (int i = 0; i < size; ++i) {
                        final PDFSubPageIndex.Indent newIndent = cur.mIndents.get(i).clone();
                        Assert.assertTrue("newIndent.subPageNum != -1 should be true.", newIndent.subPageNum != -1);
                        Assert.assertTrue("newIndent.subPageCount != -1 should be true.", newIndent.subPageCount != -1);
                        newIndentsList.add(newIndent);
                    }
                    this.mPageIndents.put(this.mCurScreenNum, newIndentsList);
                }
                // Kept even when a match was also found, so searchNext can step to the next screen
                // once this one has no more matches.
                this.mNextScreenIndex = ret.mNextScreenIndex;
            }
            if (ret.mFound) {
                this.mHasNeverFound = false;
                this.mCurPageNum = cur;
                this.mFoundPageNum = ret.mPageNum;
                this.mFoundSubPageNum = ret.mSubPageNum;
                // The match is flagged as wrapped if reaching this screen wrapped; the flag then
                // takes whether the step to the following screen would wrap.
                final SearchResult.ResultType type = this.mIsCycleToStart ? SearchResult.ResultType.forwardToFirst : SearchResult.ResultType.normal;
                final RectF[] rects = this.getPageReflowSearchRects();
                final int reflowPageNum = (this.mCurPageNum.getPageNum() != -1) ? this.mCurPageNum.getPageNum() : this.mCurPageNum.getEndPageNum();
                final int reflowSubPageNum = (this.mCurPageNum.getSubPageNum() != -1) ? this.mCurPageNum.getSubPageNum() : this.mCurPageNum.getEndSubPageNum();
                Assert.assertTrue("reflowPageNum != -1 && reflowSubPageNum != -1 should be true.", reflowPageNum != -1 && reflowSubPageNum != -1);
                final boolean isBackwardReflow = this.mCurPageNum.getPageNum() == -1 || this.mCurPageNum.getSubPageNum() == -1;
                final PDFSubPageIndex mCurPageNum = this.mCurPageNum;
                this.setResult(result, rects, type, mCurPageNum, reflowPageNum, reflowSubPageNum, isBackwardReflow, mCurPageNum.firstIndent().indent, 0.0f, ret.mPageNum, ret.mSubPageNum, ret.mCurScreenNum, this.mIsCycleToStart);
                this.mIsCycleToStart = ret.mIsCycle;
                break;
            }
            if (ret.mFinishedCurScreen) {
                // Stop once a wrapped-around search has passed the start position without any match
                if (this.mHasCycled && this.mHasNeverFound && (this.mNextScreenIndex.getPageNum() > start.getPageNum() || (this.mNextScreenIndex.getPageNum() == start.getPageNum() && this.mNextScreenIndex.getSubPageNum() > start.getSubPageNum()) || ret.mIsCycle)) {
                    break;
                }
                // The screen being left becomes the previous screen, so a backward search can step
                // back to it.
                this.mPrevScreenIndex = cur;
                cur = this.mNextScreenIndex;
                this.mNextScreenIndex = null;
                ++this.mCurScreenNum;
                // Once a wrap has happened in this call, the flag stays set; otherwise it takes
                // whether the step just made wrapped around.
                if (this.mIsCycleToStart) {
                    continue;
                }
                this.mIsCycleToStart = ret.mIsCycle;
            }
        }
    }

    /**
     * Both directions return a FindRet holding either a match found before the screen's end, or a
     * finished screen with its neighbour plus any match in its final sub-page.
     */
    private FindRet reflowSearch(final PDFSubPageIndex current, final boolean backward, final ArrayList<PDFSubPageIndex.Indent> indents, final int screenNum) {
        if (!backward) {
            return this.reflowSearchForward(current, indents, screenNum);
        }
        return this.reflowSearchBackward(current, indents, screenNum);
    }

    /**
     * Searches one screen's sub-pages in order from current's last indent, appending each visited
     * sub-page to current. Indents come from history when stored; otherwise pages are reflowed,
     * and the screen continues onto the next page only from a page's last sub-page when that
     * page's top indent is positive. On a match it first records the following sub-page, so a
     * resumed search starts after the matching one.
     */
    private FindRet reflowSearchForward(final PDFSubPageIndex current, final ArrayList<PDFSubPageIndex.Indent> indents, final int screenNum) {
        // Screens numbered 0 or above store top indents; negative screens were laid out backward
        // and store bottom indents, which selects the reflow direction below.
        final boolean isNextScreenRequest = screenNum >= 0;
        final int pageCount = this.mContext.getDocument().getPageCount();
        boolean foundInCurScreen = false;
        int foundPageNum = -1;
        int foundSubPageNum = -1;
        int nextPage = 0;
        int nextSubPage = 0;
        Integer iHistory = null;
        PDFPageReflow pageReflow = null;
        Float nextIndent = null;
        Float nextBottomIndent = null;
        while (true) {
            if (indents != null) {
                // Replay starts at the history entry with the same page and sub-page as current's
                // last indent, or at entry 0 if none matches.
                if (iHistory == null) {
                    iHistory = 0;
                    for (int size = indents.size(), i = 0; i < size; ++i) {
                        if (indents.get(i).pageNum == current.lastIndent().pageNum && indents.get(i).subPageNum == current.lastIndent().subPageNum) {
                            iHistory = i;
                            break;
                        }
                    }
                    Assert.assertTrue("iHistory < n should be true.", iHistory < indents.size());
                }
                else if (iHistory > indents.size() - 1) {
                    current.setEndPageNum(nextPage);
                    current.setEndSubPageNum(nextSubPage);
                    break;
                }
                ++iHistory;
                // iHistory is advanced first, so iHistory - 1 is the entry handled in this pass.
                final PDFSubPageIndex.Indent indent = indents.get(iHistory - 1);
                nextPage = indent.pageNum;
                nextSubPage = indent.subPageNum;
                final int subPageCount = indent.subPageCount;
                if (isNextScreenRequest) {
                    nextIndent = indent.indent;
                    if (!current.isIndentExist(nextPage, nextSubPage)) {
                        current.addIndent(nextIndent, nextPage, nextSubPage, subPageCount);
                    }
                    else {
                        current.setSubPageCount(nextPage, nextSubPage, subPageCount);
                    }
                }
                else {
                    nextBottomIndent = indent.indent;
                    if (!current.isIndentExist(nextPage, nextSubPage)) {
                        current.addIndent(nextBottomIndent, nextPage, nextSubPage, subPageCount);
                    }
                    else {
                        current.setSubPageCount(nextPage, nextSubPage, subPageCount);
                    }
                }
                // The match lay in the sub-page handled on the previous pass; now that the
                // following sub-page is recorded, the match is returned with the screen
                // unfinished.
                if (foundInCurScreen) {
                    return new FindRet(true, false, foundPageNum, foundSubPageNum, screenNum);
                }
                this.mCurSearchedSubPageIndex = current.indentCount() - 1;
            }
            else {
                Assert.assertTrue("If current forward requested screen has no history, then screenNum >= 0 must be true.", screenNum >= 0);
                // A non-null nextIndent means a sub-page was already reflowed and searched; on the
                // first pass the start is taken from current's last indent.
                if (nextIndent != null) {
                    final int subPageCount = pageReflow.getSubPageCount();
                    nextIndent = pageReflow.getNextPageTopIndent();
                    current.lastIndent().subPageCount = subPageCount;
                    // The screen ends unless the sub-page just searched was the last of its page,
                    // a next page exists (pages run 1 to pageCount), and that page's top indent is
                    // positive. Example: sub-page 2 of 3 on page 4 of 10 with a top indent of 12.5
                    // continues at page 5, sub-page 0, indent 12.5.
                    if (nextSubPage != subPageCount - 1 || nextPage + 1 > pageCount || nextIndent <= 0.0f) {
                        current.setEndPageNum(nextPage);
                        current.setEndSubPageNum(nextSubPage);
                        break;
                    }
                    nextSubPage = 0;
                    // The added page's sub-page count is unknown until it is reflowed, so 0 is
                    // stored and filled in on the next pass.
                    current.addIndent(nextIndent, ++nextPage, nextSubPage, 0);
                    if (foundInCurScreen) {
                        return new FindRet(true, false, foundPageNum, foundSubPageNum, screenNum);
                    }
                }
                else {
                    nextIndent = current.lastIndent().indent;
                    nextPage = current.lastIndent().pageNum;
                    nextSubPage = current.lastIndent().subPageNum;
                }
                this.mCurSearchedSubPageIndex = current.indentCount() - 1;
            }
            try {
                // A top indent selects a forward reflow from the page's top; a bottom indent
                // selects a reflow laid out backward from the page's bottom.
                if (nextIndent != null) {
                    pageReflow = this.mContext.getPageReflowByCache(nextPage, nextIndent, 0.0f, false);
                }
                else if (nextBottomIndent != null) {
                    pageReflow = this.mContext.getPageReflowByCache(nextPage, 0.0f, nextBottomIndent, true);
                }
                else {
                    Assert.fail("It should not reach to here.");
                }
                this.getPageSearch(pageReflow);
                // findNext is tried only after findStart positions the page search at this
                // sub-page; the found page numbers are set only on success.
                if (this.findStart(nextSubPage, 0) && (foundInCurScreen = this.findNext())) {
                    foundPageNum = nextPage;
                    foundSubPageNum = nextSubPage;
                }
            } catch (PDFReflowException e) {
                KSLog.e("PDFSearchReflow", "PDFReflowException", e);
                Assert.fail("It should not reach to here.");
            }
            // After a match, the loop runs once more to record the following sub-page and then
            // returns from inside it.
            if (foundInCurScreen) {
                continue;
            }
            // A sub-page searched without a match clears the previous-screen index and the
            // backward wrap flag.
            this.mPrevScreenIndex = null;
            this.mIsCycleToEnd = false;
        }
        // The loop is left only through break, which means the screen was fully searched; its next
        // screen is now computed into mPair.
        this.getNextScreenIndex(current, screenNum);
        Assert.assertNotNull("mPair.first should not be null", this.mPair.first);
        return new FindRet(foundInCurScreen, true, foundPageNum, foundSubPageNum, screenNum, this.mPair.first, null, this.mPair.second);
    }

    // Stores the screen following screenNum and whether reaching it wraps around to the first page in mPair
    private void getNextScreenIndex(final PDFSubPageIndex startIndex, final int screenNum) {
        PDFSubPageIndex.Indent indent = null;
        boolean isCycle = false;
        PDFSubPageIndex nextScreenIndex = null;
        final int nextScreenNum = screenNum + 1;
        final ArrayList<PDFSubPageIndex.Indent> nextList = this.mPageIndents.get(nextScreenNum);
        // A stored next screen starts at the first indent of its stored layout.
        if (nextList != null) {
            indent = nextList.get(0);
            nextScreenIndex = new PDFSubPageIndex(indent.pageNum, indent.subPageNum, -1, -1);
            nextScreenIndex.addIndent(indent);
        }
        else {
            Assert.assertTrue("nextScreenNum >= 0 should be true.", nextScreenNum >= 0);
            indent = startIndex.lastIndent();
            // Without history, the next screen is the following sub-page of the same page, keeping
            // the indent. Example: page 7, sub-page 0 of 2 gives page 7, sub-page 1.
            if (indent.subPageNum < indent.subPageCount - 1) {
                nextScreenIndex = new PDFSubPageIndex(indent.pageNum, indent.subPageNum + 1, -1, -1);
                nextScreenIndex.addIndent(indent.indent, indent.pageNum, indent.subPageNum + 1, indent.subPageCount);
            }
            else if (indent.pageNum >= this.mContext.getPageCount()) {
                isCycle = true;
                nextScreenIndex = new PDFSubPageIndex(1, 0, -1, -1);
                nextScreenIndex.addIndent(0.0f, 1, 0, 0);
            }
            else {
                // Otherwise the next page starts at indent 0, and its sub-page count is stored as
                // 0 until the page is reflowed.
                nextScreenIndex = new PDFSubPageIndex(indent.pageNum + 1, 0, -1, -1);
                nextScreenIndex.addIndent(0.0f, indent.pageNum + 1, 0, 0);
            }
        }
        Assert.assertNotNull("nextScreenIndex should not be null", nextScreenIndex);
        this.mPair = Pair.create(nextScreenIndex, isCycle);
    }

    /**
     * Searches one screen's sub-pages in reverse, from its end toward its start, adding each
     * visited sub-page to current. Indents come from history when stored; otherwise pages are
     * reflowed backward from their bottom indent. The screen extends to the previous page only
     * from sub-page 0 when a previous page exists and its bottom indent is positive. On a match it
     * records the sub-page handled next before returning.
     */
    private FindRet reflowSearchBackward(final PDFSubPageIndex current, final ArrayList<PDFSubPageIndex.Indent> indents, final int screenNum) {
        // Negative screen numbers hold bottom indents; screens numbered 0 or above hold top
        // indents.
        final boolean isPrevScreenRequest = screenNum >= 0;
        Integer iHistory = null;
        int nextPage = 0;
        int nextSubPage = 0;
        int subPageCount = 0;
        boolean foundInCurScreen = false;
        int foundPageNum = -1;
        int foundSubPageNum = -1;
        Float nextIndent = null;
        Float nextBottomIndent = null;
        while (true) {
            if (indents != null) {
                if (iHistory == null) {
                    iHistory = indents.size();
                    // If mCurSearchedSubPageIndex points inside current, replay resumes at the
                    // history entry before the matching one. Otherwise it starts from the last
                    // entry, since iHistory stays at indents.size() before the decrement.
                    if (this.mCurSearchedSubPageIndex < current.indentCount()) {
                        for (int size = indents.size(), i = 0; i < size; ++i) {
                            if (indents.get(i).pageNum == current.getIndent(this.mCurSearchedSubPageIndex).pageNum && indents.get(i).subPageNum == current.getIndent(this.mCurSearchedSubPageIndex).subPageNum) {
                                iHistory = i;
                                break;
                            }
                        }
                    }
                }
                else if (iHistory <= 0) {
                    current.setStartPageNum(nextPage);
                    current.setStartSubPageNum(nextSubPage);
                    current.setEndSubPageNum(current.lastIndent().subPageNum);
                    break;
                }
                --iHistory;
                final PDFSubPageIndex.Indent indent = indents.get(iHistory);
                nextPage = indent.pageNum;
                nextSubPage = indent.subPageNum;
                subPageCount = indent.subPageCount;
                if (isPrevScreenRequest) {
                    nextIndent = indent.indent;
                    if (!current.isIndentExist(nextPage, nextSubPage)) {
                        ++this.mCurSearchedSubPageIndex;
                        current.addIndent(nextIndent, nextPage, nextSubPage, subPageCount, true);
                    }
                    else {
                        current.setSubPageCount(nextPage, nextSubPage, subPageCount);
                    }
                }
                else {
                    nextBottomIndent = indent.indent;
                    if (!current.isIndentExist(nextPage, nextSubPage)) {
                        ++this.mCurSearchedSubPageIndex;
                        current.addIndent(nextBottomIndent, nextPage, nextSubPage, subPageCount, true);
                    }
                    else {
                        current.setSubPageCount(nextPage, nextSubPage, subPageCount);
                    }
                }
                // The match lay in the sub-page handled on the previous pass; the screen's end is
                // fixed and the match is returned unfinished.
                if (foundInCurScreen) {
                    current.setEndSubPageNum(current.lastIndent().subPageNum);
                    return new FindRet(true, false, foundPageNum, foundSubPageNum, screenNum);
                }
                --this.mCurSearchedSubPageIndex;
            }
            else {
                // A screen without history going backward must be one of the negatively numbered,
                // backward-laid screens.
                Assert.assertTrue("If current backward requested screen has no history,then screenNum < 0 must be true.", screenNum < 0);
                // The first pass takes its start from current's first indent, page and sub-page.
                if (nextBottomIndent == null) {
                    nextBottomIndent = current.firstIndent().indent;
                    nextPage = current.firstIndent().pageNum;
                    nextSubPage = current.firstIndent().subPageNum;
                }
                else {
                    // Stores the sub-page number and count learned from the reflow of the sub-page
                    // just searched.
                    current.firstIndent().subPageNum = nextSubPage;
                    current.firstIndent().subPageCount = subPageCount;
                    // The screen stops here unless the sub-page just searched was sub-page 0, the
                    // page is above 1, and the previous page's bottom indent is positive.
                    if (nextSubPage != 0 || nextPage <= 1 || nextBottomIndent <= 0.0f) {
                        current.setStartPageNum(nextPage);
                        current.setStartSubPageNum(nextSubPage);
                        current.setEndSubPageNum(current.lastIndent().subPageNum);
                        break;
                    }
                    // The previous page is added with sub-page -1 because its count is unknown;
                    // the reflow below turns -1 into its last sub-page.
                    --nextPage;
                    if (!current.isIndentExist(nextPage, -1)) {
                        current.addIndent(nextBottomIndent, nextPage, -1, 0, true);
                        ++this.mCurSearchedSubPageIndex;
                    }
                    if (foundInCurScreen) {
                        current.setEndSubPageNum(current.lastIndent().subPageNum);
                        return new FindRet(true, false, foundPageNum, foundSubPageNum, screenNum);
                    }
                    nextSubPage = -1;
                }
                --this.mCurSearchedSubPageIndex;
            }
            PDFPageReflow pageReflow = null;
            try {
                if (nextIndent != null) {
                    pageReflow = this.mContext.getPageReflowByCache(nextPage, nextIndent, 0.0f, false);
                }
                else if (nextBottomIndent != null) {
                    // Without history, the backward reflow supplies the sub-page count, resolves a
                    // -1 sub-page to the last one, and gives the previous page's bottom indent for
                    // the next pass.
                    pageReflow = this.mContext.getPageReflowByCache(nextPage, 0.0f, nextBottomIndent, true);
                    if (indents == null) {
                        subPageCount = pageReflow.getSubPageCount();
                        if (nextSubPage == -1) {
                            nextSubPage = subPageCount - 1;
                        }
                        nextBottomIndent = pageReflow.getPrevPageBottomIndent();
                    }
                }
                else {
                    Assert.fail("It should not reach to here.");
                }
            }
            catch (PDFReflowException e) {
                KSLog.e("PDFSearchReflow", "PDFReflowException", e);
                Assert.fail("It should not reach to here.");
            }
            if (pageReflow != null) {
                try {
                    this.getPageSearch(pageReflow);
                    // The page search is positioned at this sub-page and then stepped backward
                    // with findPrevious.
                    if (this.findStart(nextSubPage, -1)) {
                        foundInCurScreen = this.findPrevious();
                        if (foundInCurScreen) {
                            foundSubPageNum = nextSubPage;
                            foundPageNum = nextPage;
                        }
                    }
                } catch (PDFReflowException e2) {
                    KSLog.e("PDFSearchReflow", "PDFReflowException", e2);
                    Assert.fail("It should not reach to here.");
                }
            }
            if (foundInCurScreen) {
                continue;
            }
            this.mNextScreenIndex = null;
            this.mIsCycleToStart = false;
        }
        // The loop is left only through break, which means the screen was fully searched; its
        // previous screen is now computed into mPair.
        this.getPrevScreenIndex(current, screenNum);
        Assert.assertNotNull("mPair.first should not be null", this.mPair.first);
        return new FindRet(foundInCurScreen, true, foundPageNum, foundSubPageNum, screenNum, null, this.mPair.first, this.mPair.second);
    }

    // Stores the screen preceding screenNum and whether reaching it wraps around to the last page in mPair
    private void getPrevScreenIndex(final PDFSubPageIndex startIndex, final int screenNum) {
        boolean isCycle = false;
        PDFSubPageIndex prevScreenIndex = null;
        final int prevScreenNum = screenNum - 1;
        final ArrayList<PDFSubPageIndex.Indent> prevList = this.mPageIndents.get(prevScreenNum);
        // A stored previous screen ends at the last indent of its stored layout, giving an
        // end-anchored index.
        if (prevList != null) {
            final PDFSubPageIndex.Indent indent = prevList.get(prevList.size() - 1);
            prevScreenIndex = new PDFSubPageIndex(-1, -1, indent.pageNum, indent.subPageNum);
            prevScreenIndex.addIndent(indent);
        }
        else {
            Assert.assertTrue("prevScreenNum < 0 should be true.", prevScreenNum < 0);
            final PDFSubPageIndex.Indent indent = startIndex.firstIndent();
            // Without history, the previous screen is the preceding sub-page of the same page,
            // keeping its indent and count.
            if (indent.subPageNum > 0) {
                prevScreenIndex = new PDFSubPageIndex(-1, -1, indent.pageNum, indent.subPageNum - 1);
                prevScreenIndex.addIndent(indent.indent, indent.pageNum, indent.subPageNum - 1, indent.subPageCount);
            }
            else {
                int prevPageNum = 0;
                // From sub-page 0 the previous page is used, except on page 1 or below, where the
                // search wraps to the last page. Example: page 1 of a 9-page document wraps to
                // page 9.
                if (indent.pageNum > 1) {
                    prevPageNum = indent.pageNum - 1;
                }
                else {
                    isCycle = true;
                    prevPageNum = this.mContext.getPageCount();
                }
                try {
                    // The target page is reflowed backward with zero indents only to learn its
                    // sub-page count, so its last sub-page can be named.
                    final int subPageCount = this.mContext.getPageReflowByCache(prevPageNum, 0.0f, 0.0f, true).getSubPageCount();
                    prevScreenIndex = new PDFSubPageIndex(-1, -1, prevPageNum, subPageCount - 1);
                    prevScreenIndex.addIndent(0.0f, prevPageNum, subPageCount - 1, subPageCount);
                } catch (PDFReflowException e) {
                    KSLog.e("PDFSearchReflow", "PDFReflowException", e);
                    Assert.fail("It should not reach to here.");
                }
            }
        }
        Assert.assertNotNull("prevScreenIndex should not be null", prevScreenIndex);
        this.mPair = Pair.create(prevScreenIndex, isCycle);
    }

    /**
     * Backward counterpart of pageForward: walks screens toward the document's start until a match
     * is found, the search is cancelled, or a wrapped search passes start with no match.
     */
    private void pageBackward(final PDFSubPageIndex start, final SearchResult result) throws PDFReflowException {
        result.reset();
        this.setResult(result, SearchResult.ResultType.none);
        this.mFoundPageNum = -1;
        this.mFoundSubPageNum = -1;
        PDFSubPageIndex cur = new PDFSubPageIndex(start);
        boolean isRequestScreenEndSet = false;
        while (cur != null && !this.forceCancel()) {
            if (this.mIsCycleToEnd) {
                this.mHasCycled = true;
                if (!isRequestScreenEndSet) {
                    this.mPageIndents.clear();
                    this.mContext.clearReflowCache();
                    // After wrapping to the last page, numbering restarts at -1, since screens
                    // laid out backward carry negative numbers.
                    this.mCurScreenNum = -1;
                    isRequestScreenEndSet = true;
                }
            }
            final ArrayList<PDFSubPageIndex.Indent> indents = this.mPageIndents.get(this.mCurScreenNum);
            final FindRet ret = this.reflowSearch(cur, true, indents, this.mCurScreenNum);
            if (ret.mFinishedCurScreen) {
                if (indents != null) {
                    if (Config.DEBUG && cur.getEndPageNum() != -1) {
                        Assert.assertTrue(cur.mIndents.equals(indents));
                    }
                }
                else {
                    final int size = cur.mIndents.size();
                    final ArrayList<PDFSubPageIndex.Indent> newIndentsList = new ArrayList<PDFSubPageIndex.Indent>(size);
                    for (int i = 0; i < size; ++i) {
                        final PDFSubPageIndex.Indent newIndent = cur.mIndents.get(i).clone();
                        Assert.assertTrue("newIndent.subPageNum != -1 should be true.", newIndent.subPageNum != -1);
                        Assert.assertTrue("newIndent.subPageCount != -1 should be true.", newIndent.subPageCount != -1);
                        newIndentsList.add(newIndent);
                    }
                    this.mPageIndents.put(this.mCurScreenNum, newIndentsList);
                }
                // Kept even when a match was also found, so searchPrev can step back once this
                // screen has no more matches.
                this.mPrevScreenIndex = ret.mPrevScreenIndex;
            }
            if (ret.mFound) {
                this.mHasNeverFound = false;
                // The index that setCurrentSearchPos returns for the matching page becomes the
                // resume point for the next backward walk in this screen.
                this.mCurSearchedSubPageIndex = cur.setCurrentSearchPos(ret.mPageNum);
                this.mCurPageNum = cur;
                this.mFoundPageNum = ret.mPageNum;
                this.mFoundSubPageNum = ret.mSubPageNum;
                final SearchResult.ResultType type = this.mIsCycleToEnd ? SearchResult.ResultType.backwardToLast : SearchResult.ResultType.normal;
                final RectF[] rects = this.getPageReflowSearchRects();
                int reflowPageNum = (this.mCurPageNum.getPageNum() != -1) ? this.mCurPageNum.getPageNum() : this.mCurPageNum.getEndPageNum();
                int reflowSubPageNum = (this.mCurPageNum.getSubPageNum() != -1) ? this.mCurPageNum.getSubPageNum() : this.mCurPageNum.getEndSubPageNum();
                Assert.assertTrue("reflowPageNum != -1 && reflowSubPageNum != -1 should be true.", reflowPageNum != -1 && reflowSubPageNum != -1);
                boolean isBackwardReflow = this.mCurPageNum.getPageNum() == -1 || this.mCurPageNum.getSubPageNum() == -1;
                // After a wrap, the result is anchored at the screen's end and marked as a
                // backward reflow, whatever the start fields hold.
                if (this.mIsCycleToEnd) {
                    reflowPageNum = this.mCurPageNum.getEndPageNum();
                    reflowSubPageNum = this.mCurPageNum.getEndSubPageNum();
                    isBackwardReflow = true;
                }
                final PDFSubPageIndex mCurPageNum = this.mCurPageNum;
                // Backward results pass 0 as the first page's top indent and the screen's last
                // indent as the last page's bottom indent.
                this.setResult(result, rects, type, mCurPageNum, reflowPageNum, reflowSubPageNum, isBackwardReflow, 0.0f, mCurPageNum.lastIndent().indent, ret.mPageNum, ret.mSubPageNum, ret.mCurScreenNum, this.mIsCycleToEnd);
                this.mIsCycleToEnd = ret.mIsCycle;
                break;
            }
            if (ret.mFinishedCurScreen) {
                // Stop once a wrapped-around search has passed the start position without any match
                if (this.mHasCycled && this.mHasNeverFound && (this.mPrevScreenIndex.getPageNum() < start.getPageNum() || (this.mPrevScreenIndex.getPageNum() == start.getPageNum() && this.mPrevScreenIndex.getSubPageNum() < start.getSubPageNum()) || ret.mIsCycle)) {
                    break;
                }
                // The screen being left becomes the next screen, so a forward search can return to
                // it.
                this.mNextScreenIndex = cur;
                cur = this.mPrevScreenIndex;
                this.mPrevScreenIndex = null;
                // indentCount() places the resume point past the last entry, so the previous
                // screen is searched from its end.
                this.mCurSearchedSubPageIndex = cur.indentCount();
                --this.mCurScreenNum;
                if (this.mIsCycleToEnd) {
                    continue;
                }
                this.mIsCycleToEnd = ret.mIsCycle;
            }
        }
    }

    /**
     * Merges screen layouts from another source. Screen numbers already cached keep their lists,
     * which must be equal in debug builds; new ones are stored as deep clones, each indent needing
     * a real sub-page number and count.
     */
    public void setPageIndents(final HashMap<Integer, ArrayList<PDFSubPageIndex.Indent>> pageIndents) {
        for (final Map.Entry<Integer, ArrayList<PDFSubPageIndex.Indent>> entry : pageIndents.entrySet()) {
            final int screenNum = entry.getKey();
            final ArrayList<PDFSubPageIndex.Indent> newIndents = entry.getValue();
            final ArrayList<PDFSubPageIndex.Indent> indents = this.mPageIndents.get(screenNum);
            if (indents != null) {
                if (Config.DEBUG) {
                    Assert.assertTrue("indents.equals(newIndents) should be true.", indents.equals(newIndents));
                    continue;
                }
                continue;
            }
            else {
                final int size = newIndents.size();
                final ArrayList<PDFSubPageIndex.Indent> newIndentsList = new ArrayList<PDFSubPageIndex.Indent>(size);
                for (int i = 0; i < size; ++i) {
                    final PDFSubPageIndex.Indent newIndent = newIndents.get(i).clone();
                    Assert.assertTrue("newIndent.subPageNum != -1 should be true.", newIndent.subPageNum != -1);
                    Assert.assertTrue("newIndent.subPageCount != -1 should be true.", newIndent.subPageCount != -1);
                    newIndentsList.add(newIndent);
                }
                this.mPageIndents.put(screenNum, newIndentsList);
            }
        }
    }

    /**
     * Later findStart, findNext and findPrevious calls, and the match rectangles, all refer to
     * this page's search object.
     */
    private void getPageSearch(final PDFPageReflow reflow) throws PDFReflowException {
        this.mCurPageSearch = reflow.getPageSearch();
    }

    /**
     * matchPageNum is passed through unchanged: forward callers pass 0 and backward callers pass
     * -1.
     */
    private boolean findStart(final int subPageNum, final int matchPageNum) {
        return this.mCurPageSearch.findStart(this.mSearchText, 0, subPageNum, matchPageNum);
    }

    private boolean findNext() {
        return this.mCurPageSearch.findNext();
    }

    private boolean findPrevious() {
        return this.mCurPageSearch.findPrevious();
    }

    /**
     * Fills result with the match's screen, reflow anchor, indents, screen number and wrap flag,
     * then adds its highlight rectangles. The found page is fetched from the reflow cache with
     * zero indents, and each rect is mapped in place by the found sub-page's display matrix. If
     * that reflow fails, the result keeps its fields but gets no positions.
     */
    private void setResult(final SearchResult result, final RectF[] rects, final SearchResult.ResultType type, final PDFSubPageIndex screenIndex, final int reflowPageNum, final int reflowSubPageNum, final boolean isBackwardReflow, final float firstPageTopIndent, final float lastPageBottomIndent, final int foundPageNum, final int foundSubPageNum, final int curScreenNum,
                           final boolean isCycle) {
        // Positions from an earlier match are removed first, so the result holds only the
        // rectangles of this match.
        result.getPositions().clear();
        result.setType(type);
        result.setScreen(new PDFSubPageIndex(screenIndex));
        result.setReflowPageNum(reflowPageNum);
        result.setReflowSubPageNum(reflowSubPageNum);
        result.setIsBackwardReflow(isBackwardReflow);
        result.setFirstPageTopIndent(firstPageTopIndent);
        result.setLastPageBottomIndent(lastPageBottomIndent);
        result.setCurrentScreenNum(curScreenNum);
        result.setIsCycle(isCycle);
        final ArrayList<RectF> resultPositions = result.getPositions();
        final PDFPageReflow pageReflow;
        try {
            pageReflow = this.mContext.getPageReflowByCache(foundPageNum, 0.0f, 0.0f, false);
        } catch (PDFReflowException e) {
            KSLog.w("PDFSearchReflow", "PDFReflowException", e);
            result.setType(type);
            return;
        }
        // The matrix maps rectangles from the sub-page search into display coordinates, using the
        // page's display rectangle.
        final Matrix matrix = pageReflow.getDisplayMatrix(foundSubPageNum, pageReflow.getDispRect(), 0);
        for (int length = rects.length, i = 0; i < length; ++i) {
            matrix.mapRect(rects[i]);
            resultPositions.add(rects[i]);
        }
    }

    /**
     * Changes only the type; positions and the other fields stay as they are.
     */
    private void setResult(final SearchResult result, final SearchResult.ResultType type) {
        result.setType(type);
    }

    private boolean forceCancel() {
        return this.mForceCancel;
    }

    /**
     * Clears any earlier cancel, so a cancel raised before a search starts has no effect on it.
     */
    private void startSearch() {
        this.mIsWorking = true;
        this.mForceCancel = false;
    }

    /**
     * A cancel raised during the call overrides whatever result type was set.
     */
    private void endSearch(final SearchResult result) {
        if (this.forceCancel()) {
            this.setResult(result, SearchResult.ResultType.cancel);
        }
        this.mIsWorking = false;
    }

    /**
     * Closes the search's own reflow context; being synchronized, it waits for a running search
     * call to return.
     */
    public synchronized void dispose() {
        this.mContext.closeDirectly();
    }

    /**
     * Not synchronized, so it can run while a search holds the lock; the search loops check the
     * flag before each screen and then report the cancel type.
     */
    public void searchCancel() {
        this.mForceCancel = true;
    }

    /**
     * True once searchFirst has been called, whether or not it found a match.
     */
    public boolean hasFinishSearchFirst() {
        return this.mStartPageNum != null;
    }

    public boolean isWorking() {
        return this.mIsWorking;
    }

    /**
     * Returns the match rectangles of the current sub-page; valid only right after a successful
     * find, and an empty array fails the assertion.
     */
    private RectF[] getPageReflowSearchRects() {
        final RectF[] curSubPageSearchRects = this.mCurPageSearch.getRectsInCurrSubPage();
        Assert.assertTrue("invoke this method only if have found a result", curSubPageSearchRects.length > 0);
        return curSubPageSearchRects;
    }

    /**
     * Outcome of one within-screen walk: whether and where a match was found, whether the screen
     * was fully searched, and for a finished screen its neighbour in the walk direction and
     * whether reaching it wraps.
     */
    static class FindRet {
        boolean mFound;
        boolean mFinishedCurScreen;
        int mPageNum;
        int mSubPageNum;
        int mCurScreenNum;
        PDFSubPageIndex mNextScreenIndex;
        PDFSubPageIndex mPrevScreenIndex;
        boolean mIsCycle;

        /**
         * Used when a match ends the walk before the screen is finished, so no neighbour or wrap
         * state is known.
         */
        FindRet(final boolean found, final boolean finishedCurScreen, final int pageNum, final int subPageNum, final int curScreenNum) {
            this(found, finishedCurScreen, pageNum, subPageNum, curScreenNum, null, null, false);
        }

        FindRet(final boolean mFound, final boolean mFinishedCurScreen, final int mPageNum, final int mSubPageNum, final int mCurScreenNum, final PDFSubPageIndex mNextScreenIndex, final PDFSubPageIndex mPrevScreenIndex, final boolean mIsCycle) {
            this.mFound = mFound;
            this.mFinishedCurScreen = mFinishedCurScreen;
            this.mPageNum = mPageNum;
            this.mSubPageNum = mSubPageNum;
            this.mCurScreenNum = mCurScreenNum;
            this.mNextScreenIndex = mNextScreenIndex;
            this.mPrevScreenIndex = mPrevScreenIndex;
            this.mIsCycle = mIsCycle;
        }
    }
}
