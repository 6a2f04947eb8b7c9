/*
 * Loads PDFDocument pages by 1-based number, caches them in an insertion-ordered map and tells
 * each PageLoadListener the size of every loaded page. setDocument must come first, since it sets
 * the page count that loadPDFPage checks against. Reads and writes of the map go through lock.
 * dispose marks the service closed, then closes the document at once if nothing is cached;
 * otherwise it posts a task to the main looper that stops every cached page, removes each page as
 * it stops and closes the document when the map empties.
 */
package cn.norvavio.moffice.pdf.core.shared.pagecache;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import cn.norvavio.moffice.pdf.core.shared.IPDFProgressListener;
import cn.norvavio.moffice.pdf.core.std.IRenderStop;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;
import cn.norvavio.moffice.pdf.core.std.PDFPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import debug.DebugConfig;
import cn.norvavio.base.utils.KSLog;

/**
 * Loads pages of a {@link PDFDocument} on demand and keeps at most 8 of them
 * cached; pages that are neither rendering nor in use are released first.
 */
public abstract class PDFPageServiceLoad {

    public interface PageLoadListener {

        public void onPageLoaded(int pageIndex, RectF pageSizeF);
    }

    /**
     * Keyed by page number; LinkedHashMap keeps insertion order, so cachePage tries to evict the
     * earliest-cached pages first.
     */
    private Map pageMap = new LinkedHashMap();

    private PDFDocument document;

    private ArrayList listeners = new ArrayList();

    private IPDFProgressListener progressListener;

    /**
     * Set by stop; once it is true, loadPDFPage returns null for every page.
     */
    private boolean closed;

    private int pageCount;

    private final Object lock = new Object();

    /**
     * Runs on the main thread after stop; each page's onStop callback removes that page under
     * lock, and the last removal closes the document.
     */
    private Runnable clearRunnable = new Runnable() {

        private void stopPage(PDFPage page) {
            page.stopWorking(new IRenderStop() {

                public void onStop() {
                    int pageIndex = page.getPageNumber();
                    if (DebugConfig.DEBUG) {
                        KSLog.d("PDFPageServiceLoad",
                                "clearRunnable remove/doStop:" + pageIndex);
                    }

                    synchronized (lock) {
                        pageMap.remove(pageIndex);
                        if (pageMap.size() == 0) {
                            if (DebugConfig.DEBUG)
                                KSLog.d(
                                        "PDFPageServiceLoad",
                                        "close pdfFile:"
                                                + document);
                            document.closeDocument();
                        }
                    }
                }
            });
        }

        public void run() {
            int sz = pageMap.size();
            // Copies the values into an array first, because onStop callbacks may remove entries
            // while the loop runs.
            PDFPage[] pages = new PDFPage[sz];
            pageMap.values().toArray(pages);
            for (int i = 0; i < sz; ++i) {
                stopPage(pages[i]);
            }
        }
    };

    private PDFPage loadPage(int pageIndex) {
        if (document == null)
            return null;
        progressListener = null;
        try {
            PDFPage page = document.getPage(pageIndex);

            RectF pageSize = new RectF();
            // A page the document could not supply still gets listeners notified, using the
            // document's default bounds.
            if (page == null) {
                document.fillDefaultBounds(pageSize);
            } else {
                page.getPageSize(pageSize);
            }
            notifyListeners(pageIndex, pageSize);

            return page;
        } catch (Exception e) {
            KSLog.e("PDFPageServiceLoad", "_loadPage: ", e);
        }
        return null;
    }

    private void cachePage(PDFPage page) {
        if (page != null) {
            // Evicts idle pages, oldest first, until fewer than 8 remain: with 8 cached and page 3
            // the first idle one, page 3 is recycled and removed, leaving 7 before the new page is
            // added. If every page is rendering or in use, none is evicted and the map grows past
            // 8.
            if (pageMap.size() >= 8) {
                Iterator iterator = pageMap.entrySet().iterator();
                while (iterator.hasNext() && pageMap.size() >= 8) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    PDFPage p = (PDFPage) entry.getValue();
                    if (!p.hasRenderTasks() && !p.isInUse()) {
                        p.recycle();
                        iterator.remove();
                    }
                }
            }
            pageMap.put(page.getPageNumber(), page);
        }
    }

    protected PDFPage loadPDFPage(int pageIndex) {
        // Rejects numbers outside 1..pageCount; before setDocument, pageCount is 0, so every
        // request returns null.
        if (pageIndex < 1 || pageIndex > pageCount)
            return null;
        if (closed)
            return null;
        synchronized (lock) {
            PDFPage page = (PDFPage) pageMap.get(pageIndex);
            if (page == null) {
                page = loadPage(pageIndex);
                cachePage(page);
            }
            return page;
        }
    }

    /**
     * The cached page of the number, or null; nothing is loaded.
     */
    protected PDFPage getPageFromPDFCache(int pageIndex) {
        synchronized (lock) {
            return (PDFPage) pageMap.get(pageIndex);
        }
    }

    public void dispose() {
        listeners.clear();
        stop();
    }

    private synchronized void stop() {
        closed = true;
        if (pageMap.isEmpty()) {
            if (document != null) {
                document.closeDocument();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(clearRunnable);
        }
    }

    private void notifyListeners(int pageIndex, RectF pageSizeF) {
        for (Object listener : listeners) {
            ((PageLoadListener) listener).onPageLoaded(pageIndex, pageSizeF);
        }
    }

    public void setDocument(PDFDocument doc) {
        document = doc;
        // A null doc throws NullPointerException here.
        pageCount = doc.getPageCount();
    }
}
