/*
 * Runs a text search on one page through native calls. The constructor fetches the page's native
 * handle from PDFPageService once, and every call passes that handle together with the search
 * handle. Callers start with findStart, step with findNext or findPrevious, and read the current
 * match with getRects. PDFSearchPaged drives it this way for each page it scans.
 */
package cn.norvavio.moffice.pdf.core.search;

import android.graphics.RectF;

import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.shared.pagecache.PDFPageService;

public class PDFPageSearch {
    /**
     * Start positions that PDFSearchPaged passes as charCpStart: 0 before a forward scan and -1
     * before a backward scan.
     */
    public static final int STARTPOS_FORWARD = 0;
    public static final int STARTPOS_BACKWARD = -1;
    /**
     * The SEARCH_ and MODE_ constants share the values 0, 1 and 2; PDFSearchPaged passes 0.
     */
    public static final int SEARCH_NORMAL = 0;
    public static final int SEARCH_CASESENSITIVE = 1;
    public static final int SEARCH_WHOLEWORD = 2;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CASESENSITIVE = 1;
    public static final int MODE_WHOLEWORD = 2;
    private static final int RESULT_SUCCESS = 0;
    private long mNativePDFPageSearch;
    private long mNativePage;
    private int mPagenum;

    public PDFPageSearch(long nativePDFPageSearch, int pagenum) {
        Assert.assertTrue("nativePDFPageSearch != 0 should be true.", nativePDFPageSearch != 0L);
        this.mNativePDFPageSearch = nativePDFPageSearch;
        this.mPagenum = pagenum;
        // The page handle is fetched only here, so later calls keep using the handle from
        // construction time.
        this.mNativePage = PDFPageService.getInstance().getHandle(pagenum);
    }

    public boolean findStart(String str, int mode, int subPageIndex, int charCpStart) {
        // Each find method returns true only when the native call returns 0.
        return this.native_findStart(this.mNativePage, this.mNativePDFPageSearch, str, mode, subPageIndex, charCpStart) == 0;
    }

    public boolean findPrevious() {
        return this.native_findPrevious(this.mNativePage, this.mNativePDFPageSearch) == 0;
    }

    public boolean findNext() {
        return this.native_findNext(this.mNativePage, this.mNativePDFPageSearch) == 0;
    }

    private int getRectCount() {
        return this.native_getRectCount(this.mNativePage, this.mNativePDFPageSearch);
    }

    public RectF[] getRects() {
        int count = this.getRectCount();
        // A count of zero or less returns an empty array without asking the native side for
        // rectangles.
        if (count <= 0) {
            return new RectF[0];
        } else {
            RectF[] rects = new RectF[count];

            for (int i = 0; i < count; ++i) {
                // Each call creates fresh RectF objects, so the caller owns the returned array and
                // may change it in place.
                rects[i] = new RectF();
            }

            // All or nothing: if the native side reports a number other than count, for example 2
            // of 3, an empty array is returned instead of a partly filled one.
            return this.native_getRects(this.mNativePage, this.mNativePDFPageSearch, rects) == count ? rects : new RectF[0];
        }
    }

    private native int native_findStart(long xref, long nativePDFSearch, String str, int mode, int subPageIndex, int charCpStart);

    private native int native_findPrevious(long xref, long nativePDFSearch);

    private native int native_findNext(long xref, long nativePDFSearch);

    private native int native_getRectCount(long xref, long nativePDFSearch);

    private native int native_getRects(long xref, long nativePDFSearch, RectF[] lefttoprightbottoms);
}
