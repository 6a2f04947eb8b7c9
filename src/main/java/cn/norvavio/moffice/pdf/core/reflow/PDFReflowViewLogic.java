/*
 * Renders a reflowed PDF one screen at a time. It keeps the current, previous and next screen
 * positions as PDFSubPageIndex objects along with a screen counter, and draws each screen by
 * stitching sub pages of consecutive reflowed pages onto one canvas. reflowRender lays a screen
 * out either forward from its start or backward from its end. The Indent list each successful
 * render produces is stored per screen number in mPageIndents, so a revisited screen replays the
 * same layout. Callers render with renderCurr, renderNext and renderPrev, then shift the three
 * positions with turnNext or turnPrev. Jump methods reset that state, and jumpToSubPageDirect
 * blocks turning until renderCurr runs again.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.common.RenderColorMode;
import cn.norvavio.moffice.pdf.core.reflow.PDFSubPageIndex.Indent;
import cn.norvavio.moffice.pdf.core.select.PDFReflowSelector;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PDFReflowViewLogic {
    /**
     * Outcome of a render. RR_OK_NOT_ADD_TO_INDENT_CACHE comes from rerenderCurPageFromStart.
     * Because renderCurr, renderNext and renderPrev store indents only on RR_OK, a screen with
     * this result is never recorded in mPageIndents.
     */
    public static enum RenderResult {
        RR_ERROR, RR_OK, RR_FALSE, RR_OK_NOT_ADD_TO_INDENT_CACHE
    }

    /**
     * Size handed to the PDFPageReflowCache built in the constructor, which the reflow context
     * then uses for getPageReflowByCache.
     */
    private static final int CACHE_SIZE = 4;
    private static final String TAG = "PDFReflowViewLogic";
    /**
     * Gates only the consistency assertions. The subPageNum and subPageCount checks in the Indent
     * copy loops run regardless of this flag.
     */
    private static final boolean DEBUG = Config.DEBUG;

    /**
     * Current, previous and next screen positions. They are updated in place through set() and
     * never replaced, so references from getCurSubPageIndexRef stay live, and the render code can
     * test index == mCurrSubPageIndex by identity.
     */
    private PDFSubPageIndex mCurrSubPageIndex = new PDFSubPageIndex();
    private PDFSubPageIndex mPrevSubPageIndex = new PDFSubPageIndex();
    private PDFSubPageIndex mNextSubPageIndex = new PDFSubPageIndex();

    /**
     * Top indent used for the first page when the current screen is laid out forward. It is set by
     * jumpToSubPageDirect and reset to 0 after each forward render, so it applies once.
     */
    private float mCurFirstPageTopIndent;
    /**
     * Bottom indent used for the last page when the current screen is laid out backward. It is set
     * by jumpToSubPageDirect and reset to 0 after each backward render.
     */
    private float mCurLastPageBottomIndent;
    /**
     * Screen counter relative to the last jump, used as the key into mPageIndents. turnPrev can
     * make it negative, and in the render methods a negative screen number means the stored
     * Indents are bottom indents rather than top indents.
     */
    private int mCurScreenNum = 0;
    /**
     * Chooses the direction renderCurr uses for the current screen. jumpToSubPage clears it and
     * jumpToSubPageDirect sets it.
     */
    private boolean mIsBackwardReflowCurScrren;
    /**
     * Maps a screen number to the Indents that laid it out, each holding an indent, a page, a sub
     * page and a sub page count. An entry is written only when a screen had no history and
     * rendered RR_OK, and it is always written as cloned copies.
     */
    public HashMap<Integer, ArrayList<Indent>> mPageIndents = new HashMap<Integer, ArrayList<Indent>>();
    /**
     * Used only by rerenderCurPageFromStart to clear the canvas. It is reset before each use, so a
     * shader or colour never carries over.
     */
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Draws page numbers. It is built from the document's page count in the constructor.
     */
    private PageNumberDrawer mPageNumDrawer;
    private PDFReflowParams mParams;
    private PDFDocument mPdfDoc;
    private PDFReflowContext mContext;
    /**
     * Set by jumpToSubPageDirect and cleared only by renderCurr. While it is set, turnPrev and
     * turnNext do nothing and renderNext and renderPrev return RR_ERROR, so the current screen
     * must be rendered before its neighbours.
     */
    private boolean mHasNewSearchResult;
    /**
     * When set, backward layout that reaches page 1, sub page 0 stops there instead of redrawing
     * the screen forward from the start.
     */
    private boolean mIsInSearchMode;
    public static final Object BITMAP_LOCKER = new Object();
    /**
     * Created lazily by obtainSelector and cleared by refreshCache.
     */
    private PDFReflowSelector mSelector;

    public PDFReflowViewLogic(PDFDocument pdfDocument, int touchAreaWidth,
            int contentWidth, float[] margin, float zoomVal, float density) {
        // The margin array needs at least four entries; each is truncated to int for PDFMargin,
        // while the padding below uses the raw floats. mContext must exist before getPdfMaxPageNum
        // is called, because that method reads the page count from it.
        PDFPageReflowCache pdfPageReflowCache = new PDFPageReflowCache(CACHE_SIZE);

        PDFMargin pdfMargin = new PDFMargin((int) margin[0], (int) margin[1],
                (int) margin[2], (int) margin[3]);
        mParams = new PDFReflowParams(density, 0, touchAreaWidth, contentWidth,
                zoomVal, pdfMargin);
        mPdfDoc = pdfDocument;
        mContext = new PDFReflowContext(pdfDocument, pdfPageReflowCache,
                mParams);

        mPageNumDrawer = new PageNumberDrawer(getPdfMaxPageNum());
        // Padding is the third margin value horizontally and 40% of the fourth vertically. For
        // example, margins {20, 30, 20, 50} give padding (20, 20).
        mPageNumDrawer.setPadding(margin[2], margin[3] * 0.4f);

        pdfDocument.registReflowLogic(this);
    }

    /**
     * Synchronized so concurrent callers share one selector instance.
     */
    public synchronized PDFReflowSelector obtainSelector() {
        if (mSelector == null) {
            mSelector = new PDFReflowSelector(this);
        }
        return mSelector;
    }

    public int getCurScreenNum() {
        return mCurScreenNum;
    }

    /**
     * Plain arithmetic with no bounds check, so getPrevScreenNum returns -1 when the counter is 0.
     */
    public int getNextScreenNum() {
        return mCurScreenNum + 1;
    }

    public int getPrevScreenNum() {
        return mCurScreenNum - 1;
    }

    /**
     * 判断是否能向上翻页
     */
    public boolean hasPrevSubPage() {
        PDFSubPageIndex subPageIndex = getCurSubPageIndexRef();
        // The context decides from the live current index whether anything precedes it.
        return mContext.hasPrevSubPage(subPageIndex);
    }

    /**
     * 判断是否能向下翻页
     */
    public boolean hasNextSubPage() {
        PDFSubPageIndex subPageIndex = getCurSubPageIndexRef();
        try {
            // A reflow failure is logged and reported as no next page.
            return mContext.hasNextSubPage(subPageIndex, mCurScreenNum);
        } catch (PDFReflowException e) {
            showReflowException(e);
        }
        return false;
    }

    /**
     * 得到上一张screen的subpageindex，如果出异常返回第1页首行文本，如果index==null，说明没有上一页
     */
    public PDFSubPageIndex getPrevSubPageIndex() {
        PDFSubPageIndex curPageIndex = getCurSubPageIndexRef();
        try {
            // The recorded Indents of the previous screen, or null if there are none, are handed
            // to the context along with the live current index. The result is written into
            // mPrevSubPageIndex.
            int prevScreenNum = mCurScreenNum - 1;
            boolean hasPrevPageIndex = mContext.prevPageIndex(curPageIndex,
                    mPrevSubPageIndex, mPageIndents.get(prevScreenNum),
                    prevScreenNum);

            if (hasPrevPageIndex) {
                return mPrevSubPageIndex;
            }
        } catch (PDFReflowException e) {
            showReflowException(e);
            // On failure a fresh index for page 1, sub page 0 is returned, not mPrevSubPageIndex,
            // so the stored previous position stays as it was.
            return new PDFSubPageIndex(1, 0);
        }
        // null means there is no previous screen; renderPrev treats that as RR_ERROR.
        return null;
    }

    /**
     * 得到下一张screen的subpageindex，出现异常返回第1页首行文本，如果index==null说明没有下一页
     */
    public PDFSubPageIndex getNextSubPageIndex() {
        PDFSubPageIndex curSubPageIndex = getCurSubPageIndexRef();
        try {
            // Fills mNextSubPageIndex in place and returns that same object. It falls back to page
            // 1, sub page 0 on failure and returns null when there is no next screen.
            boolean hasNextPageIndex = mContext.nextPageIndex(curSubPageIndex,
                    mNextSubPageIndex);

            if (hasNextPageIndex) {
                return mNextSubPageIndex;
            }
        } catch (PDFReflowException e) {
            showReflowException(e);
            return new PDFSubPageIndex(1, 0);
        }
        return null;
    }

    /* 获取现在的PDFSubPageIndex */
    public PDFSubPageIndex getCurSubPageIndex() {
        // Returns a copy, unlike getCurSubPageIndexRef. The live object is cleared and refilled by
        // every render of the current screen.
        return new PDFSubPageIndex(mCurrSubPageIndex);
    }

    public PDFSubPageIndex getCurSubPageIndexRef() {
        return mCurrSubPageIndex;
    }

    /* 获取下一个PDFSubPageIndex的复制品 */
    public PDFSubPageIndex getNextSubPageIndexCopy() {
        return new PDFSubPageIndex(mNextSubPageIndex);
    }

    /* 获取previous的PDFSubPageIndex的复制品 */
    public PDFSubPageIndex getPrevSubPageIndexCopy() {
        return new PDFSubPageIndex(mPrevSubPageIndex);
    }

    /**
     * Moves back one screen: next takes the current values, current takes the previous values and
     * the counter drops by one. It relies on getPrevSubPageIndex (for example through renderPrev)
     * having filled mPrevSubPageIndex beforehand. That object itself is left unchanged.
     */
    public synchronized void turnPrev() {
        if (mHasNewSearchResult) {
            return;
        }
        PDFSubPageIndex currIndex = getCurSubPageIndexRef();
        setNextSubPageIndex(currIndex);
        currIndex = mPrevSubPageIndex;
        setCurSubPageIndex(currIndex);
        mCurScreenNum -= 1;
    }

    /**
     * Mirror of turnPrev. It relies on getNextSubPageIndex having filled mNextSubPageIndex.
     */
    public synchronized void turnNext() {
        if (mHasNewSearchResult) {
            return;
        }
        PDFSubPageIndex currIndex = getCurSubPageIndexRef();
        setPrevSubPageIndex(currIndex);
        currIndex = mNextSubPageIndex;
        setCurSubPageIndex(currIndex);
        mCurScreenNum += 1;
    }

    /**
     * Moves to sub page 0 of the given page and loads that page into the cache. The screen counter
     * and stored history are left as they are.
     */
    public synchronized void reflow(int pageNum) {
        setCurSubPageIndex(pageNum, 0);
        reflow();
    }

    private synchronized void reflow() {
        PDFSubPageIndex index = getCurSubPageIndexRef();
        try {
            // Both indents are 0 and the direction is forward, which is the layout of a page
            // starting at its top.
            mContext.getPageReflowByCache(index.getPageNum(), 0, 0, false);
        } catch (PDFReflowException e) {
            showReflowException(e);
        }
    }

    /**
     * 跳转到某一个字符index
     * 
     * @param pageNum
     *            跳转到的页码
     * @param objIndex
     *            跳转到的字符index
     */
    public synchronized void jumpToCP(int pageNum, int objIndex) {
        // The cache is cleared first so the page is laid out again from a zero top indent, giving
        // the sub page split that getSubPageIndex looks objIndex up in.
        mContext.clearReflowCache();
        PDFPageReflow pageReflow = null;
        try {
            pageReflow = mContext.getPageReflowByCache(pageNum, 0, 0, false);
        } catch (PDFReflowException e) {
            showReflowException(e);
            return;
        }

        int subPageNum = pageReflow.getSubPageIndex(objIndex);
        int subPageCount = pageReflow.getSubPageCount();
        // The private overload also writes a one-sub-page history for every earlier sub page of
        // this page.
        jumpToSubPage(pageNum, subPageNum, subPageCount);
    }

    /**
     * Resets to screen 0 with no history and forward direction. The next renderCurr lays out from
     * scratch.
     */
    public synchronized void jumpToSubPage(int pageNum, int subPageNum) {
        setCurSubPageIndex(pageNum, subPageNum);
        mContext.clearReflowCache();
        mPageIndents.clear();
        mCurScreenNum = 0;
        mIsBackwardReflowCurScrren = false;
    }

    /**
     * 直接设置当前subpageindex和页面缩进信息
     */
    public synchronized void jumpToSubPageDirect(int pageNum, int subPageNum,
            int curScreenNum, boolean isBackwardReflowCurScreen,
            float curFirstPageTopIndent, float curLastPageBottomIndent,
            boolean clearCache,
            HashMap<Integer, ArrayList<Indent>> pageIndents) {
        // Blocks turning and neighbour rendering until renderCurr clears the flag again.
        mHasNewSearchResult = true;
        if (clearCache) {
            mContext.clearReflowCache();
            mPageIndents.clear();
        }
        setCurSubPageIndex(pageNum, subPageNum);
        // The neighbours are set to (-1, -1) with no indents, marking them unknown until
        // getNextSubPageIndex or getPrevSubPageIndex recomputes them.
        mCurrSubPageIndex.clearIndents();
        mNextSubPageIndex.set(-1, -1);
        mNextSubPageIndex.clearIndents();
        mPrevSubPageIndex.set(-1, -1);
        mPrevSubPageIndex.clearIndents();
        mCurScreenNum = curScreenNum;
        mCurFirstPageTopIndent = curFirstPageTopIndent;
        mCurLastPageBottomIndent = curLastPageBottomIndent;
        mIsBackwardReflowCurScrren = isBackwardReflowCurScreen;

        // Merges the supplied history. A screen number already present keeps its entry, and debug
        // builds assert the two lists are equal. New entries are stored as cloned Indents, so
        // later edits to the caller's lists do not reach mPageIndents.
        for (Map.Entry<Integer, ArrayList<Indent>> entry : pageIndents
                .entrySet()) {
            int key = entry.getKey();
            ArrayList<Indent> newIndents = entry.getValue();
            ArrayList<Indent> indents = mPageIndents.get(key);
            if (indents != null) {
                if (DEBUG) {
                    Assert.assertTrue("indents: " + indents + ", newIndents: "
                            + newIndents, indents.equals(newIndents));
                }
                continue;
            }

            int count = newIndents.size();
            ArrayList<Indent> indents2 = new ArrayList<Indent>(count);
            for (int i = 0; i < count; i++) {
                Indent newIndent = newIndents.get(i);
                newIndent = newIndent.clone();
                Assert.assertTrue("newIndent.subPageNum != -1 should be true.",
                        newIndent.subPageNum != -1);
                Assert.assertTrue("newIndent.subPageCount != -1 should be true.",
                        newIndent.subPageCount != -1);
                indents2.add(newIndent);
            }
            mPageIndents.put(key, indents2);
        }
    }

    /**
     * 跳转到某一个子页面
     */
    private synchronized void jumpToSubPage(int pageNum, int subPageNum,
            int subPageCount) {
        // Writes a synthetic history so that turning back from here replays the earlier sub pages
        // of this page one per screen. For example, subPageNum 2 with subPageCount 5 stores
        // screens 0 and 1, each holding one Indent with indent 0, this page, sub page 0 or 1 and
        // count 5, and sets the counter to 2. Screen 2 itself has no entry, so it is laid out
        // fresh.
        setCurSubPageIndex(pageNum, subPageNum);
        mPageIndents.clear();
        mCurScreenNum = 0;
        mIsBackwardReflowCurScrren = false;

        if (subPageNum > 0) {
            mCurScreenNum = subPageNum;
            for (int i = 0; i < subPageNum; i++) {
                ArrayList<Indent> indents = new ArrayList<Indent>();
                Indent indent = new Indent();
                indent.indent = 0.0f;
                indent.pageNum = pageNum;
                indent.subPageNum = i;
                indent.subPageCount = subPageCount;
                indents.add(indent);
                mPageIndents.put(i, indents);
            }
        }
    }

    /**
     * Dispatches on direction, then in debug builds checks the filled index. The start page must
     * not exceed the end page. A screen on one page must start and end on the same sub page. A
     * screen spanning pages must end at sub page 0 of its last page. Every Indent must have a
     * positive sub page count.
     */
    public synchronized RenderResult reflowRender(Canvas canvas,
            RenderColorMode colorMode, PDFSubPageIndex index,
            boolean isBackwardReflow, ArrayList<Indent> history,
            int screenNo, boolean addToCache) {
        RenderResult result = RenderResult.RR_ERROR;
        if (!isBackwardReflow) {
            result = reflowRenderForward(canvas, colorMode, index,
                    isBackwardReflow, history, screenNo, addToCache);
        } else {
            result = reflowRenderBackward(canvas, colorMode, index,
                    isBackwardReflow, history, screenNo, addToCache);
        }

        if (DEBUG) {
            int screenStartPageNum = index.getPageNum();
            int screenEndPageNum = index.getEndPageNum();

            Assert.assertTrue("screenStartPageNum <= screenEndPageNum should be true",
                    screenStartPageNum <= screenEndPageNum);

            if (screenStartPageNum == screenEndPageNum) {
                Assert.assertTrue("screenStartSubPageNum == screenEndSubPageNum should be true",
                        index.getSubPageNum() == index.getEndSubPageNum());
            } else {
                int screenEndSubPageNum = index.getEndSubPageNum();
                Assert.assertTrue("screenEndSubPageNum == 0 should be true, but: "
                        + screenEndSubPageNum, (screenEndSubPageNum == 0));
            }

            int count = index.indentCount();
            for (int i = 0; i < count; i++) {
                Assert.assertTrue("id.subPageCount > 0 should be true", index.getIndent(i).subPageCount > 0);
            }
        }

        return result;
    }

    /**
     * 重排当前页
     * 
     * @param canvas
     * @param colorMode
     *            重排渲染的背景颜色和前面颜色
     * @param index
     *            刚开始是当前页面的页面索引下次开始是下一页的页面索引
     * @param history
     *            screen中某个点到screen顶部架起的页的起始(行首)点，到这个点的缩进，这个点所在页的页码和页子页码
     * @param screenNum
     *            对应history中的Indent List是第几个screen
     * @param addToCache
     *            是否将新生成的历史页面点加入到Cache
     */
    private RenderResult reflowRenderForward(Canvas canvas,
            RenderColorMode colorMode, PDFSubPageIndex index,
            boolean isBackwardReflow, ArrayList<Indent> history,
            int screenNum, boolean addToCache) {
        // Screen numbers of 0 or more count as current-side screens. With a history list, their
        // Indents hold top indents; with a negative number they hold bottom indents, and pages are
        // fetched laid out backward.
        RenderResult result = RenderResult.RR_ERROR;
        boolean isCurScreen = screenNum >= 0;
        int maxPageNum = mPdfDoc.getPageCount();

        // The index's Indent list is rebuilt on every call. That is why stored history must be a
        // copy.
        index.clearIndents();
        PDFPageReflow curReflow = null;
        int pageNum = 0;
        int subPageNum = 0;

        Float curTopIndent = null;
        Float curBottomIndent = null;
        Integer historyIndex = null;

        while (true) {

            // Replay path: each history entry is added to the index and its sub page rendered, in
            // list order. Once the list is exhausted, the end position becomes the last entry's
            // page and sub page.
            if (history != null) {
                if (historyIndex == null) {
                    historyIndex = 0;
                } else if (historyIndex > history.size() - 1) {
                    index.setEndPageNum(pageNum);
                    index.setEndSubPageNum(subPageNum);
                    break;
                }

                if (isCurScreen) {
                    historyIndex = historyIndex + 1;
                    Indent indent = history.get(historyIndex - 1);
                    curTopIndent = indent.indent;
                    pageNum = indent.pageNum;
                    subPageNum = indent.subPageNum;
                    int subPageCount = indent.subPageCount;
                    index.addIndent(curTopIndent, pageNum, subPageNum,
                            subPageCount);
                } else {
                    historyIndex = historyIndex + 1;
                    Indent indent = history.get(historyIndex - 1);
                    curBottomIndent = indent.indent;
                    pageNum = indent.pageNum;
                    subPageNum = indent.subPageNum;
                    int subPageCount = indent.subPageCount;
                    index.addIndent(curBottomIndent, pageNum, subPageNum,
                            subPageCount);
                }
            } else {
                Assert.assertTrue("If current forward requested screen has no history, then screenNum >= 0 must be true.",
                        screenNum >= 0);
                // Later passes record the finished page's sub page count. The screen continues
                // onto the next page only if the sub page just drawn was that page's last, another
                // page exists and the next page's top indent is not negative. Example: page 3 sub
                // page 1 of 2 with a next top indent of 120 continues at page 4, sub page 0,
                // indent 120. If page 4 has 3 sub pages, the screen ends at page 4, sub page 0.
                if (curTopIndent != null) {
                    int subPageCount = curReflow.getSubPageCount();
                    curTopIndent = curReflow.getNextPageTopIndent();
                    index.lastIndent().subPageCount = subPageCount;
                    if (subPageNum == subPageCount - 1
                            && pageNum + 1 <= maxPageNum && curTopIndent >= 0) {
                        index.addIndent(curTopIndent, pageNum + 1, 0, 0);
                        pageNum += 1;
                        subPageNum = 0;
                    } else {
                        index.setEndPageNum(pageNum);
                        index.setEndSubPageNum(subPageNum);
                        // When caching is off the page came from getPageReflowByTemp, so the
                        // temporary reflow is closed once the screen is done.
                        if (addToCache == false) {
                            mContext.closeTempPageReflow();
                        }
                        break;
                    }
                } else {
                    // First pass, choosing the starting top indent. A neighbour screen starting
                    // inside a page (sub page above 0) reuses the current screen's last top
                    // indent, so both screens split that page the same way. The current screen
                    // uses mCurFirstPageTopIndent instead, and 0 covers the rest. The sub page
                    // count of 0 is filled in on the next pass.
                    if (index.getSubPageNum() > 0 && index != mCurrSubPageIndex
                            && mCurrSubPageIndex.indentCount() > 0) {
                        curTopIndent = mCurrSubPageIndex.lastIndent().indent;
                    } else {
                        curTopIndent = 0.0f;
                    }

                    if (index == mCurrSubPageIndex) {
                        curTopIndent = mCurFirstPageTopIndent;
                    }
                    pageNum = index.getPageNum();
                    subPageNum = index.getSubPageNum();
                    index.addIndent(curTopIndent, pageNum, subPageNum, 0);
                    if (DEBUG && subPageNum > 0 && index != mCurrSubPageIndex
                            && mCurrSubPageIndex.indentCount() > 0) {
                        Assert.assertTrue(pageNum == mCurrSubPageIndex.lastIndent().pageNum);
                        Assert.assertTrue(subPageNum == mCurrSubPageIndex.lastIndent().subPageNum + 1);
                    }
                }
            }

            try {
                // 得到重排页面（可能是从缓存得到）
                if (curTopIndent != null) {
                    // Uncached fetches are used by rerenderCurPageFromStart, so a layout drawn
                    // from the start does not replace cached pages.
                    if (addToCache) {
                        curReflow = mContext.getPageReflowByCache(pageNum,
                                curTopIndent, 0f, false);
                    } else {
                        curReflow = mContext.getPageReflowByTemp(pageNum,
                                curTopIndent);
                    }
                } else if (curBottomIndent != null) {
                    curReflow = mContext.getPageReflowByCache(pageNum, 0.0f,
                            curBottomIndent, true);
                } else {
                    Assert.fail("It should not reach to here.");
                }
            } catch (PDFReflowException e) {
                showReflowException(e);
                return RenderResult.RR_ERROR;
            }

            // 渲染页面的subPageNum对应的sub page
            result = RenderResult.RR_OK;
            // Every draw holds the shared ReflowUtil.REFLOW_LOCK. The result of the last page
            // drawn becomes the method's result.
            synchronized (ReflowUtil.REFLOW_LOCK) {
                result = curReflow.render(canvas, subPageNum, colorMode);
            }
        }
        // Reached only after the loop completes; the early RR_ERROR return leaves the indent
        // untouched.
        mCurFirstPageTopIndent = 0.0f;
        return result;
    }

    /**
     * 重排当前页
     * 
     * @param canvas
     * @param colorMode
     *            重排渲染的背景颜色和前面颜色
     * @param index
     *            刚开始是当前页面的页面索引下次开始是下一页的页面索引
     * @param history
     *            screen中某个点到screen顶部架起的页的起始(行首)点，到这个点的缩进，这个点所在页的页码和页子页码
     * @param screenNum
     *            对应history中的Indent List是第几个screen
     * @param addToCache
     *            是否将新生成的历史页面点加入到Cache
     */
    private RenderResult reflowRenderBackward(Canvas canvas,
            RenderColorMode colorMode, PDFSubPageIndex index,
            boolean isBackwardReflow, ArrayList<Indent> history,
            int screenNum, boolean addToCache) {
        RenderResult result = RenderResult.RR_ERROR;
        // Same screen-number convention as forward. With a history list the entries are walked
        // from last to first.
        boolean isCurScreen = screenNum >= 0;

        index.clearIndents();
        PDFPageReflow curReflow = null;

        Float curTopIndent = null;
        Float curBottomIndent = null;
        Integer historyIndex = null;

        // 当前渲染的页数
        int pageNum = 0;
        // 在某一页中子页面的页码
        int subPageNum = 0;
        int subPageCount = 0;

        while (true) {

            if (history != null) {
                if (historyIndex == null) {
                    historyIndex = history.size() - 1;
                } else if (historyIndex < 0) {
                    index.setStartPageNum(pageNum);
                    index.setStartSubPageNum(subPageNum);
                    break;
                }

                // For current-side screens each entry is a top indent, and every entry is added to
                // the index.
                if (isCurScreen) {
                    historyIndex = historyIndex - 1;
                    Indent indent = history.get(historyIndex + 1);
                    curTopIndent = indent.indent;
                    pageNum = indent.pageNum;
                    subPageNum = indent.subPageNum;
                    subPageCount = indent.subPageCount;
                    index.addIndent(curTopIndent, pageNum, subPageNum,
                            subPageCount, true);
                } else {
                    historyIndex = historyIndex - 1;
                    Indent indent = history.get(historyIndex + 1);
                    curBottomIndent = indent.indent;
                    pageNum = indent.pageNum;
                    subPageNum = indent.subPageNum;
                    subPageCount = indent.subPageCount;
                    // For negative screens only the first entry processed, which is the list's
                    // last, is added here. The fetch step below adds entries for pages before the
                    // screen's end page itself.
                    if (historyIndex == history.size() - 2) {
                        index.addIndent(curBottomIndent, pageNum, subPageNum,
                                subPageCount, true);
                    }
                }
            } else {
                Assert.assertTrue("If current backward requested screen has no history,"
                        + "then screenNum < 0 must be true.", screenNum < 0);
                // First pass: the screen is laid out upward from the index's end position. A
                // neighbour ending inside a page reuses the current screen's first indent, so both
                // screens split that page alike. The current screen uses mCurLastPageBottomIndent,
                // and 0 covers the rest.
                if (curBottomIndent == null) {
                    if (mCurrSubPageIndex.getSubPageNum() > 0
                            && index != mCurrSubPageIndex
                            && mCurrSubPageIndex.indentCount() > 0) {
                        curBottomIndent = mCurrSubPageIndex.firstIndent().indent;
                    } else {
                        curBottomIndent = 0f;
                    }

                    if (index == mCurrSubPageIndex) {
                        curBottomIndent = mCurLastPageBottomIndent;
                    }

                    pageNum = index.getEndPageNum();
                    subPageNum = index.getEndSubPageNum();
                    index.addIndent(curBottomIndent, pageNum, subPageNum, 0,
                            true);
                    if (DEBUG && mCurrSubPageIndex.getSubPageNum() > 0) {
                        Assert.assertTrue(pageNum == mCurrSubPageIndex.firstIndent().pageNum);
                        Assert.assertTrue(subPageNum == mCurrSubPageIndex.firstIndent().subPageNum - 1);
                    }
                } else {
                    // Later passes store the drawn page's sub page count in the index's first
                    // Indent. The screen then climbs to the previous page only when the drawn sub
                    // page was 0, the page is not page 1 and the previous bottom indent is not
                    // negative.
                    subPageCount = index.firstIndent().subPageCount = subPageCount;
                    if (subPageNum == 0 && pageNum != 1 && curBottomIndent >= 0) {
                        pageNum -= 1;
                    } else {
                        index.setStartPageNum(pageNum);
                        index.setStartSubPageNum(subPageNum);
                        // Otherwise the start position is fixed here. Only when the climb stops at
                        // page 1, sub page 0 with a bottom indent of at least -1, outside search
                        // mode, is the screen redrawn forward from the document start instead.
                        if (mIsInSearchMode || pageNum != 1 || subPageNum != 0
                                || curBottomIndent < -1.0f) {
                            break;
                        }
                        return rerenderCurPageFromStart(canvas, colorMode, index);
                    }
                }
            }

            try {
                // 得到重排页面（可能是从缓存得到）
                if (curTopIndent != null) {
                    curReflow = mContext.getPageReflowByCache(pageNum,
                            curTopIndent, 0f, false);
                } else if (curBottomIndent != null) {
                    // A backward fetch gives the page's sub page count. For pages above the
                    // screen's end page the last sub page is drawn, and getPrevPageBottomIndent
                    // supplies the indent for the page above.
                    curReflow = mContext.getPageReflowByCache(pageNum, 0f,
                            curBottomIndent, true);
                    subPageCount = curReflow.getSubPageCount();
                    if (pageNum < index.getEndPageNum()) {
                        subPageNum = subPageCount - 1;
                        index.addIndent(curBottomIndent, pageNum,
                                subPageNum, subPageCount, true);
                    }
                    curBottomIndent = curReflow.getPrevPageBottomIndent();
                } else {
                    Assert.fail("It should not reach to here.");
                }
            } catch (PDFReflowException e) {
                showReflowException(e);
                return RenderResult.RR_ERROR;
            }

            // 渲染页面的subPageNum对应的sub page
            result = RenderResult.RR_OK;
            synchronized (ReflowUtil.REFLOW_LOCK) {
                result = curReflow.render(canvas, subPageNum, colorMode);
            }
        }

        // Reached only after the loop completes, so the jump-supplied bottom indent is used once.
        mCurLastPageBottomIndent = 0.0f;
        return result;
    }

    /**
     * 刷新重排缓存
     */
    public synchronized void refreshCache() {
        // Resets to screen 0 and rebuilds mPageIndents with a single entry, cloned from the
        // current index's Indents. Debug builds assert the current position is page 1, sub page 0
        // with a zero first indent. The selector is cleared as well.
        mContext.clearReflowCache();
        mCurScreenNum = 0;

        synchronized (mPageIndents) {
            mPageIndents.clear();
            if (DEBUG) {
                Assert.assertTrue("1 == mCurrSubPageIndex.getPageNum() should be true.",
                        1 == mCurrSubPageIndex.getPageNum());
                Assert.assertTrue("0 == mCurrSubPageIndex.getSubPageNum() should be true.",
                        0 == mCurrSubPageIndex.getSubPageNum());
                Assert.assertTrue("0.0f == mCurrSubPageIndex.firstIndent().indent should be true.",
                        0.0f == mCurrSubPageIndex.firstIndent().indent);
            }
            int count = mCurrSubPageIndex.mIndents.size();
            ArrayList<Indent> indents2 = new ArrayList<Indent>(count);
            for (int i = 0; i < count; i++) {
                Indent newIndent = mCurrSubPageIndex.mIndents.get(i);
                newIndent = newIndent.clone();
                Assert.assertTrue("newIndent.subPageNum != -1 should be true.", newIndent.subPageNum != -1);
                Assert.assertTrue("newIndent.subPageCount != -1 should be true.", newIndent.subPageCount != -1);
                indents2.add(newIndent);
            }
            mPageIndents.put(0, indents2);

            if (mSelector != null) {
                mSelector.clear();
            }
        }
    }

    public synchronized RenderResult rerenderCurPageFromStart(Canvas canvas,
            RenderColorMode colorMode, PDFSubPageIndex index) {
        // The canvas must be a ReflowCanvas, because its background bitmap is read through a cast.
        // A colour mode with a positive bitmap id and a live bitmap tiles the bitmap; otherwise
        // the canvas is filled with the back colour.
        mPaint.reset();
        Bitmap bgBitmap = ((ReflowCanvas) canvas).getBgBitmap();
        if (colorMode.getBmpId() > 0 && bgBitmap != null
                && !bgBitmap.isRecycled()) {
            mPaint.setShader(new BitmapShader(bgBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT));
            canvas.drawPaint(mPaint);
        } else {
            int backColor = colorMode.getBackColor();
            mPaint.setColor(backColor);
            canvas.drawPaint(mPaint);
        }

        // The index is reset and laid out forward as screen 0 with no history and no caching.
        // RR_OK is relabelled so callers do not store this layout as screen history.
        index.reset();
        RenderResult result = reflowRender(canvas, colorMode, index, false,
                null, 0, false);
        if (result == RenderResult.RR_OK) {
            result = RenderResult.RR_OK_NOT_ADD_TO_INDENT_CACHE;
        }
        return result;
    }

    public synchronized RenderResult renderNext(Canvas canvas,
            RenderColorMode colorMode) {
        if (mHasNewSearchResult) {
            return RenderResult.RR_ERROR;
        }

        RenderResult result = RenderResult.RR_ERROR;
        // getNextSubPageIndex fills the live mNextSubPageIndex, which is then laid out forward.
        // Any stored history for nextScreenNum is replayed; otherwise the result is recorded only
        // if it is RR_OK.
        PDFSubPageIndex nextSubPageIndex = getNextSubPageIndex();
        if (nextSubPageIndex == null) {
            return RenderResult.RR_ERROR;
        }

        boolean isCurScreen = false;
        int nextScreenNum = mCurScreenNum + 1;
        ArrayList<Indent> indents = mPageIndents.get(nextScreenNum);
        result = reflowRender(canvas, colorMode, nextSubPageIndex, isCurScreen,
                indents, nextScreenNum, true);
        if (indents != null) {
            if (DEBUG) {
                Assert.assertTrue("index.mIndents: " + nextSubPageIndex.mIndents
                        + ", history: " + indents,
                        nextSubPageIndex.mIndents.equals(indents));
            }
        } else {
            synchronized (mPageIndents) {
                if (result == RenderResult.RR_OK) {
                    setPageIndents(nextScreenNum, nextSubPageIndex.mIndents);
                }
            }
        }
        return result;
    }

    public synchronized RenderResult renderCurr(Canvas canvas,
            RenderColorMode colorMode) {
        // Rendering the current screen clears the flag set by jumpToSubPageDirect, allowing turns
        // and neighbour renders again.
        mHasNewSearchResult = false;

        PDFSubPageIndex index = getCurSubPageIndexRef();
        Assert.assertNotNull("index should not be null.", index);

        RenderResult result = RenderResult.RR_ERROR;
        boolean isBackwardReflow = mIsBackwardReflowCurScrren;
        int curScreenNum = mCurScreenNum;
        // The direction comes from mIsBackwardReflowCurScrren. Stored history for this screen
        // number is replayed; without it, a successful layout is recorded under curScreenNum.
        ArrayList<Indent> indents = mPageIndents.get(curScreenNum);
        result = reflowRender(canvas, colorMode, index, isBackwardReflow,
                indents, curScreenNum, true);
        if (indents != null) {
            if (DEBUG) {
                Assert.assertTrue("index.mIndents: " + index.mIndents
                        + ", history: " + indents,
                        index.mIndents.equals(indents));
            }
        } else {
            synchronized (mPageIndents) {
                if (result == RenderResult.RR_OK) {
                    setPageIndents(curScreenNum, index.mIndents);
                }
            }
        }
        return result;
    }

    public synchronized RenderResult renderPrev(Canvas canvas,
            RenderColorMode colorMode) {
        if (mHasNewSearchResult) {
            return RenderResult.RR_ERROR;
        }
        RenderResult result = RenderResult.RR_ERROR;
        PDFSubPageIndex prevSubPageIndex = getPrevSubPageIndex();
        if (prevSubPageIndex == null) {
            return result;
        }

        boolean isBackwardReflow = true;
        // Laid out backward from the previous position's end. The layout is recorded under
        // mCurScreenNum - 1 only when there was no history and the result was RR_OK.
        int prevScreenNum = mCurScreenNum - 1;
        ArrayList<Indent> indents = mPageIndents.get(prevScreenNum);
        result = reflowRender(canvas, colorMode, prevSubPageIndex,
                isBackwardReflow, indents, prevScreenNum, true);
        if (indents != null) {
            if (DEBUG) {
                Assert.assertTrue("index.mIndents: " + prevSubPageIndex.mIndents
                        + ", history: " + indents,
                        prevSubPageIndex.mIndents.equals(indents));
            }
        } else {
            synchronized (mPageIndents) {
                if (result == RenderResult.RR_OK) {
                    setPageIndents(prevScreenNum, prevSubPageIndex.mIndents);
                }
            }
        }

        // Checked after the store step, so a screen redrawn from the start is not recorded yet
        // still reports success to the caller.
        if (result == RenderResult.RR_OK_NOT_ADD_TO_INDENT_CACHE) {
            result = RenderResult.RR_OK;
        }
        return result;
    }

    private void setPageIndents(int screenNum, ArrayList<Indent> indents) {
        // Stores cloned Indents in a new list because reflowRender clears and refills the index's
        // own list on every call. Each copy must carry a real sub page number and count, not -1.
        int count = indents.size();
        ArrayList<Indent> indents2 = new ArrayList<Indent>(count);
        for (int i = 0; i < count; i++) {
            Indent newIndent = indents.get(i);
            newIndent = newIndent.clone();
            Assert.assertTrue("newIndent.subPageNum != -1 should be true.", newIndent.subPageNum != -1);
            Assert.assertTrue("newIndent.subPageCount != -1 should be true.", newIndent.subPageCount != -1);
            indents2.add(newIndent);
        }
        mPageIndents.put(screenNum, indents2);
    }

    /* 得到当前页页码 */
    public int getCurPdfPageNum() {
        PDFSubPageIndex index = getCurSubPageIndexRef();
        int pageNum = index.getPageNum();
        return pageNum;
    }

    /* 得到最大页码 */
    public int getPdfMaxPageNum() {
        // The page count comes from the reflow context, not from mPdfDoc directly.
        return mContext.getPageCount();
    }

    private void setPrevSubPageIndex(PDFSubPageIndex index) {
        mPrevSubPageIndex.set(index);
    }

    private void setCurSubPageIndex(PDFSubPageIndex index) {
        mCurrSubPageIndex.set(index);
    }

    private void setCurSubPageIndex(int pageNum, int subPageNum) {
        mCurrSubPageIndex.set(pageNum, subPageNum);
    }

    private void setNextSubPageIndex(PDFSubPageIndex index) {
        mNextSubPageIndex.set(index);
    }

    public PDFReflowContext getReflowContext() {
        return mContext;
    }

    public int getCurPageCP() {
        PDFSubPageIndex index = getCurSubPageIndexRef();
        int pageNum = index.getPageNum();
        int subPageNum = index.getSubPageNum();
        PDFPageReflow reflow = null;

        try {
            // Loads the current page with zero indents and maps the current sub page to its first
            // object index. It returns 0 if loading fails.
            reflow = mContext.getPageReflowByCache(pageNum, 0.0f, 0.0f, false);
        } catch (PDFReflowException e) {
            showReflowException(e);
            return 0;
        }

        return reflow.getObjectIndex(subPageNum);
    }

    public int tryGetCurPageCP() {
        PDFSubPageIndex index = getCurSubPageIndexRef();
        int pageNum = index.getPageNum();
        int subPageIndex = index.getSubPageNum();
        // Unlike getCurPageCP, this never loads a page. It only asks for a reflow object the
        // context already holds and returns 0 when there is none.
        PDFPageReflow reflow = mContext.getPageReflowObject(pageNum);

        int index2 = 0;
        if (reflow != null) {
            index2 = reflow.getObjectIndex(subPageIndex);
        }

        return index2;
    }

    public boolean getIsInSearchMode() {
        return mIsInSearchMode;
    }

    public void setIsInSearchMode(boolean isInSearchMode) {
        mIsInSearchMode = isInSearchMode;
    }

    public PDFPageReflow getCurPageReflow() {
        PDFSubPageIndex index = getCurSubPageIndexRef();
        int pageNum = index.getPageNum();
        int subPageNum = index.getSubPageNum();
        PDFPageReflow reflow = null;

        try {
            // Returns null when loading the page fails, after logging the error.
            reflow = mContext.getPageReflowByCache(pageNum, 0.0f, 0.0f, false);
        } catch (PDFReflowException e) {
            showReflowException(e);
        }
        return reflow;
    }

    /* 获取现在的PDFSubPageIndex的子页码 */
    public int getCurSubPageNum() {
        // Reads from a fresh copy of the current index.
        int subPageNum = getCurSubPageIndex().getSubPageNum();
        return subPageNum;
    }

    public synchronized void dispose() {
        closeDirectly();
    }

    private void showReflowException(PDFReflowException e) {
        KSLog.w(TAG, "showReflowException: ", e);
    }

    private void disposeByThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                closeDirectly();
            }
        });

        if (DEBUG) {
            thread.setName("ReflowDispose");
        }
        thread.start();
    }

    /**
     * Synchronized on this object, so closing the context waits for any synchronized render or
     * jump in progress.
     */
    private synchronized void closeDirectly() {
        mContext.closeDirectly();
    }

    /**
     * Clears only the reflow cache. The screen counter, positions and stored history are kept,
     * unlike refreshCache.
     */
    public void clearCache() {
        mContext.clearReflowCache();
    }
}
