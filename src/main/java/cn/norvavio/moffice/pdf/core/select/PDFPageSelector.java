/*
 * Maps points and rectangles on a plain PDF page to character positions, and maps character ranges
 * back to highlight rectangles and text. Every query first calls checkCurrentPage, which keeps
 * exactly one cached text page and replaces it whenever a different page number is asked for, so
 * alternating between two pages reopens the text page on each switch. The methods are synchronized
 * so the cache cannot be swapped during a call, and destroy releases it. Ranges that the text page
 * returns with an exclusive end are turned into inclusive end positions before they are handed
 * out.
 */
package cn.norvavio.moffice.pdf.core.select;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.shared.pagecache.PDFPageService;
import cn.norvavio.moffice.pdf.core.std.PDFPage;
import cn.norvavio.moffice.pdf.core.std.PDFPrinterRender;

import java.util.ArrayList;
import java.util.List;

/**
 * 纯PDF方式下文字、坐标等选择逻辑封装
 */
public class PDFPageSelector extends PDFSelector {
    /**
     * PDF当前页面对象
     */
    private PDFTextPage mTextPage;

    /**
     * Closes the cached text page. A later query simply re-creates it through checkCurrentPage.
     */
    @Override
    public synchronized void destroy() {
        if (mTextPage != null) {
            mTextPage.close();
            mTextPage = null;
        }
    }

    /**
     * The cache holds only one page. A request for another page closes the old text page before
     * the new one is loaded from the shared page service.
     */
    private synchronized void checkCurrentPage(int pageNum) {
        if (mTextPage != null && mTextPage.getPageNumber() != pageNum) {
            mTextPage.close();
            mTextPage = null;
        }
        if (mTextPage == null) {
            final PDFPage page = PDFPageService.getInstance().getPage(pageNum);
            mTextPage = new PDFTextPage(page);
        }
    }

    /**
     * 获取坐标处的文字坐标（不查找最近的字符）
     *
     * @param pageNum 页号
     * @param x       坐标点的x值
     * @param y       坐标点的y值
     * @param isRange 是否获取坐标处的字符范围
     * @return 文字坐标
     */
    public CharPosition[] getCP(int pageNum, float x, float y, boolean isRange) {
        // Same as the five-argument form with the nearest-character search turned off.
        return getCP(pageNum, x, y, false, isRange);
    }

    /**
     * With isRange false the array has exactly one element, so its first slot is the whole answer.
     * A null array passes through as null.
     */
    public CharPosition getCP(int pageNum, boolean bestMatch, float x, float y) {
        CharPosition[] pos = getCP(pageNum, x, y, bestMatch, false);
        return pos == null ? null : pos[0];
    }

    /**
     * Returns one position for the point, or, when isRange is set, a start and an inclusive end.
     * It returns null when nothing is found.
     */
    public synchronized CharPosition[] getCP(int pagenum, float x, float y, boolean nearestPos, boolean isRange) {
        checkCurrentPage(pagenum);

        int[] rangeCPs;

        if (isRange) {
            rangeCPs = mTextPage.getCPRangeAtPoint(x, y, nearestPos);

            if (null == rangeCPs) {
                return null;
            }

            // The text page reports the range end as exclusive, and this makes it inclusive. For
            // example, {10, 15} becomes characters 10 to 14.
            rangeCPs[1] -= 1;
        } else {
            int cp = mTextPage.getCPAtPoint(x, y, nearestPos);

            if (cp < 0) {
                return null;
            }

            rangeCPs = new int[] {cp};
        }

        CharPosition[] charPositions = new CharPosition[rangeCPs.length];

        for (int i = 0; i < rangeCPs.length; ++i) {
            int cp = rangeCPs[i];

            // A -1 in any slot discards the whole result rather than returning a partial array.
            if (-1 == cp) {
                return null;
            }

            charPositions[i] = new CharPosition(pagenum, cp);
        }

        return charPositions;
    }

    /**
     * 获取页面内字符的总数
     *
     * @return 字符数量
     */
    public synchronized int getCharCount(int pagenum) {
        checkCurrentPage(pagenum);

        return mTextPage.getCharCount();
    }

    @Override
    public synchronized List<RectF> getRangeRects(CharPosition start, CharPosition end) {
        // Only ranges that lie within a single page are supported. A range spanning pages returns
        // null instead of an empty list.
        if (start.getPagenum() != end.getPagenum()) {
            return null;
        }

        checkCurrentPage(start.getPagenum());
        RectF[] rects = mTextPage.getRangeRects(start.getIndex(), end.getIndex());
        List<RectF> rectFList = new ArrayList<RectF>(rects.length);

        for (RectF rect : rects) {
            // Each rectangle goes through the base class's adjustRectF before it is collected, and
            // unionRect then runs over the whole list.
            adjustRectF(rect);
            rectFList.add(rect);
        }

        unionRect(rectFList);

        return rectFList;
    }

    @Override
    public synchronized String getRangeText(CharPosition start, CharPosition end) {
        // The same-page rule is only asserted in debug builds. In release builds the end index is
        // read against the start page.
        if (Config.DEBUG) {
            Assert.assertEquals(start.getPagenum(), end.getPagenum());
        }

        checkCurrentPage(start.getPagenum());
        return mTextPage.getRangeText(start.getIndex(), end.getIndex());
    }

    /**
     * 放大镜渲染
     *
     * @param canvas    canvas
     * @param zoom      放大倍数
     * @param point     被ZOOM的中心位置
     * @param provider  是否启用了Provider
     * @param rectFList rectFList
     * @param paint     paint
     * @param path      用于做为划线的path
     */
    public synchronized void renderPageByMagnifier(int pageNum, Canvas canvas, float zoom, PointF point,
                                                   boolean provider, List<RectF> rectFList, Paint paint, Path path) {
        checkCurrentPage(pageNum);

        PDFPage pdfPage = mTextPage.getParent();
        // Offsets place the zoom centre in the middle of the canvas. For example, point (100, 200)
        // at zoom 2 on a 300x300 canvas gives offsets (50, 250), so the page is drawn from (-50,
        // -250) and the zoomed point lands at (150, 150).
        float offsetX = point.x * zoom - canvas.getWidth() * 0.5f;
        float offsetY = point.y * zoom - canvas.getHeight() * 0.5f;
        RectF rect = new RectF(-offsetX, -offsetY,
                pdfPage.getWidth() * zoom - offsetX,
                pdfPage.getHeight() * zoom - offsetY);

        // 画页面
        new PDFPrinterRender(pdfPage, canvas, rect, provider).run();

        // 画选区
        canvas.save();
        // The matrix is reset to identity and then given the same translate and scale as the page
        // rectangle above, so the selection rectangles line up with the magnified page.
        canvas.setMatrix(null);
        canvas.translate(-offsetX, -offsetY);
        canvas.scale(zoom, zoom);

        // The path is not reset here, so the rectangles are added to whatever the caller's path
        // already holds.
        for (RectF rc : rectFList) {
            path.addRect(rc, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public synchronized CharPosition[] getCharRangeIndex(int pageNum, RectF rectF) {
        checkCurrentPage(pageNum);

        // The incoming rectangle is in device space and is mapped into page space before the text
        // page is queried.
        Matrix matrix = mTextPage.getParent().getDeviceToPageMatrix();
        RectF rectPage = new RectF();
        matrix.mapRect(rectPage, rectF);
        int[] rangeIndex = new int[2];

        // A positive return means characters were found. The second slot is used as a count, so
        // start 20 with count 5 yields positions 20 and 24.
        if (mTextPage.getCharRangeIndex(rectPage.left,
                rectPage.top,
                rectPage.right,
                rectPage.bottom,
                rangeIndex) > 0) {

            if (-1 == rangeIndex[0]) {
                return null;
            }

            return new CharPosition[] {
                    new CharPosition(pageNum, rangeIndex[0]),
                    new CharPosition(pageNum, rangeIndex[0] + rangeIndex[1] - 1)
            };
        }

        return null;
    }

    /**
     * Takes the lowest start index and the highest end index over all rectangles and skips
     * rectangles that hit no text. It returns null when none match; all results share pageNum, so
     * only the indices are compared.
     */
    public synchronized CharPosition[] getCharRangeIndex(int pageNum, List<RectF> rectsList) {
        CharPosition preferentialMinCP = null;
        CharPosition preferentialMaxCP = null;
        for (RectF rect : rectsList) {
            final CharPosition[] rectRangePositions = getCharRangeIndex(pageNum, rect);
            if (rectRangePositions == null) {
                continue;
            }
            CharPosition minCP = rectRangePositions[0];
            CharPosition maxCP = rectRangePositions[1];
            if (minCP != null && (preferentialMinCP == null || preferentialMinCP.getIndex() > minCP.getIndex())) {
                preferentialMinCP = minCP;
            }
            if (maxCP != null && (preferentialMaxCP == null || preferentialMaxCP.getIndex() < maxCP.getIndex())) {
                preferentialMaxCP = maxCP;
            }
        }
        if (preferentialMinCP == null || preferentialMaxCP == null) {
            return null;
        }
        return new CharPosition[] {preferentialMinCP, preferentialMaxCP};
    }
}
