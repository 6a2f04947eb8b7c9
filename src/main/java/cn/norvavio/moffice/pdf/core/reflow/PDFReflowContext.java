/*
 * Reflows PDF pages into sub-pages for a reading view and steps through ranges of those sub-pages.
 * A page is reflowed either into one throwaway temporary object or into a shared cache keyed by
 * page number. The navigation methods read and fill PDFSubPageIndex start and end positions, with
 * pages counted from 1 and sub-pages from 0, and pull reflows from the cache when they need a
 * sub-page count. Methods that create, iterate or clear cache entries hold the cache's lock
 * object. Once stopWorking or closeDirectly sets isStopped, getPageReflowByCache finds nothing and
 * throws PDFReflowException.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;
import cn.norvavio.moffice.pdf.core.util.IStopListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class PDFReflowContext {
    private PDFDocument document;
    private PDFPageReflowCache cache;
    private PDFReflowParams params;
    /**
     * The single temporary reflow, owned by this context. It is closed and replaced on each
     * getPageReflowByTemp call and closed by closeTempPageReflow.
     */
    private PDFPageReflow mTempPageReflow;
    /**
     * Written only under the cache lock and cleared nowhere in this class, so a stopped context
     * stays stopped.
     */
    private boolean isStopped;

    public PDFReflowContext(PDFDocument document, PDFPageReflowCache cache, PDFReflowParams params) {
        this.document = document;
        this.cache = cache;
        this.params = params;
    }

    public PDFDocument getDocument() {
        return document;
    }

    public PDFReflowParams getParams() {
        return params;
    }

    /**
     * Each cached reflow is closed before the map is emptied, so entries are released rather than
     * just dropped.
     */
    public void clearReflowCache() {
        synchronized (cache.asLock()) {
            Iterator iterator = this.cache.mReflowPages.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<Integer, PDFPageReflow> e = (Entry)iterator.next();
                e.getValue().close();
            }

            this.cache.mReflowPages.clear();
        }
    }

    /**
     * Closing the previous temporary first keeps at most one alive, so a returned object is
     * invalid after the next call or after closeTempPageReflow. The page is reflowed from the
     * given start indent with a zero end indent, in the forward direction.
     */
    public PDFPageReflow getPageReflowByTemp(int pageNumber, float indent) throws PDFReflowException {
        if (this.mTempPageReflow != null) {
            this.mTempPageReflow.close();
            this.mTempPageReflow = null;
        }

        this.mTempPageReflow = PDFPageReflow.createPageReflow(this.document, pageNumber, this.params);
        if (this.mTempPageReflow == null) {
            throw new PDFReflowException();
        } else {
            this.mTempPageReflow.reflow(indent, 0.0F, false);
            return this.mTempPageReflow;
        }
    }

    public void closeTempPageReflow() {
        if (this.mTempPageReflow != null) {
            this.mTempPageReflow.close();
            this.mTempPageReflow = null;
        }

    }

    /**
     * A cache hit is returned as is and the indent and direction arguments are ignored, so a
     * cached page keeps the layout it was first reflowed with. On a miss the page is created,
     * reflowed and stored while the lock is held, so other cache users wait for the reflow to
     * finish.
     */
    public PDFPageReflow getPageReflowByCache(int pageNumber, float startIndent, float endIndent, boolean upDown) throws PDFReflowException {
        PDFPageReflow pdfPageReflow = null;
        synchronized (cache.asLock()) {
            if (!this.isStopped) {
                pdfPageReflow = this.cache.getPageReflow(pageNumber);
                if (pdfPageReflow == null) {
                    pdfPageReflow = PDFPageReflow.createPageReflow(this.document, pageNumber, this.params);
                    if (pdfPageReflow != null) {
                        pdfPageReflow.reflow(startIndent, endIndent, upDown);
                        this.cache.addPageReflow(pageNumber, pdfPageReflow);
                    }
                }
            }
        }
        // Null here means the context was stopped or creation failed; both cases surface as the
        // same exception.
        if (pdfPageReflow == null) {
            throw new PDFReflowException();
        } else {
            return pdfPageReflow;
        }
    }

    /**
     * Plain lookup without the lock that never creates a reflow, so it returns null for pages not
     * yet cached.
     */
    public PDFPageReflow getPageReflowObject(int pageNumber) {
        return this.cache.getPageReflow(pageNumber);
    }

    /**
     * If the range ends before the last page, the answer is true without any reflow. Otherwise the
     * last page's reflow is fetched using the indent of the last Indent entry, as start indent
     * going forward or as end indent with upDown set going backward. Example: last page with
     * endSubPageNum 2 and 4 sub-pages gives 2 < 3, so true; with endSubPageNum 3 it gives false.
     */
    public boolean hasNextSubPage(PDFSubPageIndex currentIndex, int direction) throws PDFReflowException {
        boolean back = false;
        if (Config.DEBUG) {
            Assert.assertNotNull(this.document);
            Assert.assertNotNull(this.cache);
            Assert.assertNotNull(currentIndex);
            Assert.assertTrue(currentIndex.getPageNum() >= 1);
            Assert.assertTrue(currentIndex.getPageNum() <= this.getPageCount());
        }

        if (currentIndex.getEndPageNum() < this.getPageCount()) {
            return true;
        } else {
            int endSubPageNum = currentIndex.getEndSubPageNum();
            int indentCount = currentIndex.indentCount();
            PDFPageReflow pageReflow = null;
            if (direction >= 0) {
                float endIndent = indentCount > 0 ? currentIndex.getIndent(indentCount - 1).indent : 0.0F;
                pageReflow = this.getPageReflowByCache(currentIndex.getEndPageNum(), endIndent, 0.0F, false);
            } else {
                float startIndent = indentCount > 0 ? currentIndex.getIndent(indentCount - 1).indent : 0.0F;
                pageReflow = this.getPageReflowByCache(currentIndex.getEndPageNum(), 0.0F, startIndent, true);
            }

            return endSubPageNum < pageReflow.getSubPageCount() - 1;
        }
    }

    /**
     * Pure arithmetic with no reflow: any start after page 1 has a predecessor, and on page 1 only
     * a start sub-page above 0 does.
     */
    public boolean hasPrevSubPage(PDFSubPageIndex currentIndex) {
        if (Config.DEBUG) {
            Assert.assertNotNull(this.document);
            Assert.assertNotNull(this.cache);
            Assert.assertNotNull(currentIndex);
            Assert.assertTrue(currentIndex.getPageNum() >= 1);
            Assert.assertTrue(currentIndex.getPageNum() <= this.getPageCount());
        }

        if (currentIndex.getPageNum() > 1) {
            return true;
        } else {
            return currentIndex.getSubPageNum() > 0;
        }
    }

    /**
     * Only the start fields of nextIndex are set, so the caller must fill its end. The sub-page
     * count comes from lastIndent(), so currentIndex must hold at least one Indent. A null
     * nextIndex just asks the question. Example: end at page 3 sub-page 4 with subPageCount 5
     * gives nSubStart 5, which is not below 5, so the result is page 4 sub-page 0 if the document
     * has at least 4 pages, else false.
     */
    public boolean nextPageIndex(PDFSubPageIndex currentIndex, PDFSubPageIndex nextIndex) throws PDFReflowException {
        Assert.assertNotNull(this.document);
        Assert.assertNotNull(this.cache);
        Assert.assertNotNull(currentIndex);
        int nSubStart = currentIndex.getEndSubPageNum() + 1;
        int nPage = currentIndex.getEndPageNum();
        PDFSubPageIndex.Indent indent = currentIndex.lastIndent();
        if (nSubStart < indent.subPageCount) {
            if (nextIndex != null) {
                nextIndex.setStartPageNum(nPage);
                nextIndex.setStartSubPageNum(nSubStart);
            }

            return true;
        } else if (nPage + 1 <= this.document.getPageCount()) {
            if (nextIndex != null) {
                nextIndex.setStartPageNum(nPage + 1);
                nextIndex.setStartSubPageNum(0);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the end fields of prevIndex are set. Stepping back onto an earlier page takes the end
     * from the last entry of indentList when one is given. Otherwise the previous page is reflowed
     * with zero indents in the backward direction and the range ends at its last sub-page.
     * Example: start at page 5 sub-page 0, no list, and page 4 with 3 sub-pages gives an end of
     * 4-2.
     */
    public boolean prevPageIndex(PDFSubPageIndex currentIndex, PDFSubPageIndex prevIndex, ArrayList<PDFSubPageIndex.Indent> indentList, int prevIndentCount) throws PDFReflowException {
        Assert.assertNotNull(this.document);
        Assert.assertNotNull(this.cache);
        Assert.assertNotNull(this.params);
        Assert.assertNotNull(currentIndex);
        int nSubEnd = currentIndex.getSubPageNum() - 1;
        int nPage = currentIndex.getPageNum();
        if (nSubEnd >= 0) {
            if (prevIndex != null) {
                prevIndex.setEndPageNum(nPage);
                prevIndex.setEndSubPageNum(nSubEnd);
            }

            return true;
        } else if (nPage - 1 >= 1) {
            if (prevIndex != null) {
                if (indentList != null) {
                    PDFSubPageIndex.Indent prevIdentOfPair = indentList.get(indentList.size() - 1);
                    prevIndex.setEndPageNum(prevIdentOfPair.pageNum);
                    prevIndex.setEndSubPageNum(prevIdentOfPair.subPageNum);
                } else {
                    PDFPageReflow pageReflow = this.getPageReflowByCache(nPage - 1, 0.0F, 0.0F, true);
                    prevIndex.setEndPageNum(nPage - 1);
                    prevIndex.setEndSubPageNum(pageReflow.getSubPageCount() - 1);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public int getPageCount() {
        return this.document.getPageCount();
    }

    /**
     * True as soon as any cached reflow reports work in progress; a null entry set counts as idle.
     */
    public boolean isWorking() {
        synchronized (cache.asLock()) {
            Set<Entry<Integer, PDFPageReflow>> entrySet = cache.getEntrySet();
            if (entrySet == null) {
                return false;
            }

            for (Entry<Integer, PDFPageReflow> accumImageResult : entrySet) {
                if (accumImageResult.getValue().isWorking()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The flag is set before the entries are visited, so no new cache reflow can start once this
     * returns. Each cached reflow is then asked to stop with a null listener.
     */
    public void stopWorking(IStopListener stop) {
        synchronized (cache.asLock()) {
            this.isStopped = true;

            Set<Entry<Integer, PDFPageReflow>> entrySet = cache.getEntrySet();
            if (entrySet == null) {
                return;
            }

            for (Entry<Integer, PDFPageReflow> accumImageResult : entrySet) {
                accumImageResult.getValue().stopWorking(null);
            }
        }
    }

    /**
     * Only stops work. Cached reflows and the temporary one stay open until clearReflowCache,
     * closeDirectly or closeTempPageReflow close them.
     */
    public void dispose() {
        stopWorking(null);
    }


    /**
     * Stops the context and closes every cached reflow but leaves the entries in the map, unlike
     * clearReflowCache, which also empties it.
     */
    public void closeDirectly() {
        synchronized (cache.asLock()) {
            this.isStopped = true;

            Set<Entry<Integer, PDFPageReflow>> entrySet = cache.getEntrySet();
            if (entrySet == null) {
                return;
            }
            for (Iterator entryIterator = entrySet.iterator(); entryIterator.hasNext(); ) {
                Entry<Integer, PDFPageReflow> e = (Entry) entryIterator.next();
                e.getValue().close();
            }
        }
    }

    /**
     * Counts down stop callbacks and forwards a single onStop to the wrapped listener when the
     * count reaches zero. Example: with numOfPage 3, the third onStop call fires singlePageStop.
     */
    class ReflowStop implements IStopListener {
        private IStopListener singlePageStop;
        private int numOfPage;

        private ReflowStop(int numOfPage, IStopListener singlePageStop) {
            this.numOfPage = numOfPage;
            this.singlePageStop = singlePageStop;
        }

        public void onStop() {
            --this.numOfPage;
            Assert.assertTrue(this.numOfPage >= 0);
            if (this.numOfPage == 0) {
                this.singlePageStop.onStop();
            }

        }
    }
}
