/*
 * Provides one process-wide entry point for per-page operations on a PDF document, addressed by
 * page index. Each method looks up a PDFPage through lookups inherited from PDFPageServiceLoad and
 * forwards the call, returning null, 0 or false when no page is found. The rendering and working
 * status and stop methods, along with refFlagReset, use getPageFromPDFCache; every other method
 * uses loadPDFPage. dispose clears the shared instance so the next getInstance creates a fresh
 * one.
 */
package cn.norvavio.moffice.pdf.core.shared.pagecache;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.search.PDFPageSearch;
import cn.norvavio.moffice.pdf.core.std.IRenderStop;
import cn.norvavio.moffice.pdf.core.std.PDFPage;
import cn.norvavio.moffice.pdf.core.std.PDFRenderIntent;

public class PDFPageService extends PDFPageServiceLoad {
    private static final String TAG = "PDFPageService";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PDFPageService mService = null;

    /**
     * The unsynchronized first check skips locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static PDFPageService getInstance() {
        if (mService == null) {
            synchronized (PDFPageService.class) {
                if (mService == null) {
                    mService = new PDFPageService();
                }
            }
        }
        return mService;
    }

    public void renderImage(int index, PDFRenderIntent intent) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            page.renderImage(intent);
        }
    }

    public RectF getBBox(int index) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            return page.getBBox();
        }
        return null;
    }

    public float getWidth(int index) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            return page.getWidth();
        }
        return 0;
    }

    public float getHeight(int index) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            return page.getHeight();
        }
        return 0;
    }

    /**
     * Returns false both when the page is not found and when it is not rendering the intent, so
     * callers cannot tell the two cases apart.
     */
    public boolean isRendering(int index, PDFRenderIntent intent) {
        PDFPage page = getPageFromPDFCache(index);
        return page != null && page.isRendering(intent);
    }

    /**
     * When the page is not found, nothing is stopped and renderStop is not passed on.
     */
    public void stopRendering(int index, PDFRenderIntent intent, IRenderStop renderStop) {
        PDFPage page = getPageFromPDFCache(index);
        if (page != null) {
            page.stopRendering(intent, renderStop);
        }
    }

    public boolean isWorking(int index, PDFRenderIntent intent) {
        PDFPage page = getPageFromPDFCache(index);
        return page != null && page.isWorking(intent);
    }

    public void stopWorking(int index, PDFRenderIntent intent, IRenderStop renderStop) {
        PDFPage page = getPageFromPDFCache(index);
        if (page != null) {
            page.stopWorking(intent, renderStop);
        }
    }

    /**
     * Flags are set through loadPDFPage but cleared in refFlagReset through getPageFromPDFCache,
     * so a reset for a page that lookup does not find is only logged, and only in debug builds.
     */
    public void refFlagSet(int index, int flag) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            page.refFlagSet(flag);
        }
    }

    public void refFlagReset(int index, int flag) {
        PDFPage page = getPageFromPDFCache(index);

        if (Config.DEBUG) {
            if (page == null) {
                KSLog.w(TAG, String.format("PDFPage %d from cache is null", index));
            } else {
                KSLog.i(TAG, String.format("PDFPage %d from cache refFlagReset", index));
            }
        }

        if (page != null) {
            page.refFlagReset(flag);
        }
    }

    /**
     * refReflowInc and refReflowDec both go through loadPDFPage, so increments and decrements
     * reach pages through the same lookup.
     */
    public void refReflowInc(int index) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            page.refReflowInc();
        }
    }

    public void refReflowDec(int index) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            page.refReflowDec();
        }
    }

    public void parse(int index, boolean isPrint) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            page.parsePage(isPrint);
        }
    }

    public void print(int index, Canvas canvas, int renderFlags) {
        PDFPage page = loadPDFPage(index);
        if (page != null) {
            page.print(canvas, renderFlags);
        }
    }

    /**
     * Returns 0 when no page is found.
     */
    public long getHandle(int index) {
        PDFPage page = loadPDFPage(index);
        return page == null ? 0 : page.getHandle();
    }

    public PDFPageSearch getPageSearch(int index) {
        PDFPage page = loadPDFPage(index);
        return page != null ? page.getPageSearch() : null;
    }

    /**
     * Returns null when no page is found; otherwise the page builds the matrix for viewRect and
     * rotation.
     */
    public Matrix getDisplayMatrix(int index, RectF viewRect, int rotation) {
        PDFPage page = loadPDFPage(index);
        return page == null ? null : page.getDisplayMatrix(viewRect, rotation);
    }

    public RectF calcContentBounds(int index) {
        PDFPage page = loadPDFPage(index);
        return page == null ? null : page.calcContentBounds();
    }

    public PDFPage.HitResult hitTest(int index, float x, float y, int linkHighlight) {
        PDFPage page = loadPDFPage(index);
        return page == null ? null : page.hitTest(x, y, linkHighlight);
    }

    public boolean getImage(int index, float x, float y, RectF imgRect) {
        PDFPage page = loadPDFPage(index);
        return page != null && page.getImage(x, y, imgRect);
    }

    public boolean saveImage(int index, float x, float y, String path) {
        PDFPage page = loadPDFPage(index);
        return page != null && page.saveImage(x, y, path);
    }

    /**
     * The instance reference is cleared before super.dispose, so any getInstance call from then on
     * builds a new service rather than returning this disposed one.
     */
    @Override
    public void dispose() {
        mService = null;
        if (Config.DEBUG) {
            KSLog.i(TAG, "dispose: " + this);
        }
        super.dispose();
    }

    /**
     * Exposes the PDFPage from loadPDFPage directly, or null, so callers can use page methods this
     * class does not forward.
     */
    public PDFPage getPage(int index) {
        return loadPDFPage(index);
    }
}
