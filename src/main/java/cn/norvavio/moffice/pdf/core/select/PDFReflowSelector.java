/*
 * Selection logic for reflow mode, where one screen can show parts of several consecutive pages,
 * each split into sub-pages. checkCurrentPage rebuilds a list of reflowed text pages, one per page
 * on the current screen, only when the view logic reports a new screen number. It also records the
 * first and last character indices visible on that screen. Point queries map screen coordinates
 * through each page's device-to-page matrix and keep only hits inside that visible range. Range
 * rectangles and text walk page by page, finding each page in the cached list by its offset from
 * the screen's first page.
 */
package cn.norvavio.moffice.pdf.core.select;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.moffice.pdf.core.common.RenderColorMode;
import cn.norvavio.moffice.pdf.core.reflow.PDFPageReflow;
import cn.norvavio.moffice.pdf.core.reflow.PDFReflowContext;
import cn.norvavio.moffice.pdf.core.reflow.PDFReflowViewLogic;
import cn.norvavio.moffice.pdf.core.reflow.PDFSubPageIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 版式流方式下文字、坐标等选择逻辑封装，处理的坐标和文字范围等都是可视范围内的
 */
public class PDFReflowSelector extends PDFSelector {
    /**
     * Holds the simple class name only in debug builds and null otherwise.
     */
    private static final String TAG = Config.DEBUG ? PDFReflowSelector.class.getSimpleName() : null;

    /**
     * PDF版式流上下文，判断当前页面
     */
    private PDFReflowViewLogic mViewLogic;
    /**
     * Supplies the document and the reflow parameters for every page reflow that checkCurrentPage
     * creates.
     */
    private PDFReflowContext mContext;

    /**
     * 当前屏幕下的页面对象
     */
    private List<PDFReflowTextPage> mTextPages = new ArrayList<PDFReflowTextPage>();

    /**
     * 当前的屏幕号，如果和viewLogic取出来的屏幕号相同，就不必重新创建textPage
     */
    private int mCurrScreen = Integer.MAX_VALUE;

    /**
     * 当前屏幕最顶部的CP，最底部的CP
     */
    private int mTopCP;
    /**
     * mTopCP is the first character on the first page's starting sub-page, and mBottomCP is the
     * last character on the last page's ending sub-page. getCP rejects hits outside these two
     * bounds.
     */
    private int mBottomCP;

    /**
     * 当前屏幕下的子页索引
     */
    private PDFSubPageIndex mCurrIndex;

    /**
     * 转换坐标临时用
     */
    private float[] mPoint = new float[2];

    public PDFReflowSelector(PDFReflowViewLogic viewLogic) {
        mViewLogic = viewLogic;
        mContext = mViewLogic.getReflowContext();
    }

    @Override
    public synchronized void destroy() {
        clear();
    }

    /**
     * Closes each text page and the reflow object beneath it. Resetting mCurrScreen to MAX_VALUE
     * makes the next check rebuild the list.
     */
    public void clear() {
        int size = mTextPages.size();

        for (int i = 0; i < size; ++i) {
            PDFReflowTextPage textPage = mTextPages.get(i);

            textPage.close();
            textPage.getParent().close();
        }

        mTextPages.clear();
        mCurrScreen = Integer.MAX_VALUE;
        mCurrIndex = null;
    }

    /**
     * Returns false when the sub-page index has no indents. In that case the cache stays cleared
     * and mCurrScreen stays at MAX_VALUE, so every later call tries again.
     */
    private boolean checkCurrentPage() {
        int screenNumber = mViewLogic.getCurScreenNum();

        if (screenNumber == mCurrScreen) {
            return true;
        }

        clear();

        mCurrIndex = mViewLogic.getCurSubPageIndex();
        int startPageNumber = mCurrIndex.getPageNum();
        int endPageNumber = mCurrIndex.getEndPageNum();

        if (mCurrIndex.indentCount() == 0) {
            return false;
        }

        mCurrScreen = screenNumber;
        // A negative screen number means forward layout, where the indent is applied at the top;
        // otherwise it is applied at the bottom. For example, indent 30 on screen -2 calls
        // reflow(0, 30, true), and on screen 3 calls reflow(30, 0, false). The bottom value must
        // be taken before topIndent is overwritten.
        boolean isForward = screenNumber < 0 ? true : false;

        for (int i = startPageNumber; i <= endPageNumber; i++) {
            PDFPageReflow pageReflow = PDFPageReflow.createPageReflow(mContext.getDocument(), i, mContext.getParams());
            // Each page's indent is looked up by its offset from the first page on the screen.
            float topIndent = mCurrIndex.getIndent(i - startPageNumber).indent;
            float bottomIndent = isForward ? 0 : topIndent;

            topIndent = isForward ? topIndent : 0;

            pageReflow.reflow(bottomIndent, topIndent, isForward);

            PDFReflowTextPage textPage = new PDFReflowTextPage(pageReflow);
            mTextPages.add(textPage);
        }

        int beginSubPageNumber = mCurrIndex.getSubPageNum();
        int endSubPageNumber = mCurrIndex.getEndSubPageNum();

        // The visible bounds come from the first and last cached pages, using the screen's
        // starting and ending sub-pages.
        mTopCP = mTextPages.get(0).getStartCPAtSubage(beginSubPageNumber);
        mBottomCP = mTextPages.get(mTextPages.size() - 1).getEndCPAtSubpage(endSubPageNumber);

        return true;
    }

    /**
     * 获取坐标点处的CharPosition
     *
     * @param x              屏幕坐标点x值
     * @param y              屏幕坐标点y值
     * @param nearestCharPos true查找最近的字符
     * @return CharPosition
     */
    public synchronized CharPosition[] getCP(float x, float y, boolean nearestCharPos, boolean isRange) {
        if (!checkCurrentPage()) {
            return null;
        }

        // Unlike the plain-page selector, the array is returned even when no page produced a hit,
        // so its slots may be null. A hit on a later page overwrites the slot filled by an earlier
        // page.
        int size = isRange ? 2 : 1;
        CharPosition[] charPositions = new CharPosition[size];
        int pageCount = mTextPages.size();

        for (int i = 0; i < pageCount; ++i) {
            PDFReflowTextPage textPage = mTextPages.get(i);
            // Only the first page starts partway through, at the screen's sub-page. Later pages
            // begin at sub-page 0.
            int subPage = (i == 0) ? mCurrIndex.getSubPageNum() : 0;

            // mapPoints overwrites the shared buffer in place, so the raw screen point is reloaded
            // for each page.
            mPoint[0] = x;
            mPoint[1] = y;

            textPage.getDeviceToPageMatrix(subPage).mapPoints(mPoint);
            int[] rangeCPs;

            if (isRange) {
                rangeCPs = textPage.getCPRangeAtPoint(mPoint[0], mPoint[1], nearestCharPos);

                if (null == rangeCPs) {
                    continue;
                }

                // Converts the exclusive range end into an inclusive one, as in the plain-page
                // selector.
                rangeCPs[1] -= 1;
            } else {
                int cp = textPage.getCPAtPoint(mPoint[0], mPoint[1], nearestCharPos);

                if (cp < 0) {
                    continue;
                }

                rangeCPs = new int[] {cp};
            }

            for (int j = 0; j < rangeCPs.length; ++j) {
                int cp = rangeCPs[j];

                if (-1 == cp) {
                    continue;
                }

                // 检查范围，只允许起始点和终点，要在屏幕内
                if ((0 == i && cp < mTopCP) || (pageCount - 1 == i && cp > mBottomCP)) {
                    continue;
                }

                // The page number is the screen's first page plus this page's offset in the list.
                charPositions[j] = new CharPosition(mCurrIndex.getPageNum() + i, subPage, cp);
            }
        }

        return charPositions;
    }

    @Override
    public synchronized List<RectF> getRangeRects(CharPosition start, CharPosition end) {
        // Returns an empty list rather than null when there is no current screen.
        List<RectF> rectFList = new ArrayList<RectF>();

        if (!checkCurrentPage()) {
            return rectFList;
        }

        for (int pageNumber = start.getPagenum(); pageNumber <= end.getPagenum(); ++pageNumber) {
            // Both start and end pages must lie on the cached screen, or the list lookup throws.
            PDFReflowTextPage textPage = mTextPages.get(pageNumber - mCurrIndex.getPageNum());
            int subPageNumber = (pageNumber == start.getPagenum()) ? start.getSubPagenum() : 0;

            // Pages after the start page are queried from index 0, and pages before the end page
            // get -1 as their end index, the same convention getRangeText uses.
            RectF[] rects = textPage.getRangeRects(
                    (pageNumber == start.getPagenum()) ? start.getIndex() : 0,
                    (pageNumber == end.getPagenum()) ? end.getIndex() : -1
            );

            // Only the start page uses the start position's sub-page. Every later page uses
            // sub-page 0 to map its rectangles to screen space.
            Matrix matrix = textPage.getDisplayMatrix(subPageNumber);

            for (int j = 0, length = rects.length; j < length; ++j) {
                matrix.mapRect(rects[j]);
                adjustRectF(rects[j]);
                rectFList.add(rects[j]);
            }
        }

        return rectFList;
    }

    @Override
    public synchronized String getRangeText(CharPosition start, CharPosition end) {
        // Returns an empty string rather than null when there is no current screen.
        if (!checkCurrentPage()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int pageNumber = start.getPagenum();
             pageNumber <= end.getPagenum();
             ++pageNumber) {
            PDFReflowTextPage textPage = mTextPages.get(pageNumber - mCurrIndex.getPageNum());

            builder.append(textPage.getRangeText(
                    (pageNumber == start.getPagenum()) ? start.getIndex() : 0,
                    (pageNumber == end.getPagenum()) ? end.getIndex() : -1)
            );
        }

        return builder.toString();
    }

    /**
     * 放大镜渲染
     *
     * @param canvas     canvas
     * @param colorMode  渲染模式
     * @param zoom       放大倍数
     * @param point      被ZOOM的中心位置
     * @param rectFList  需要高亮的选区
     * @param filledPain 用于高亮的笔刷
     */
    public synchronized void renderPageByMagnifier(Canvas canvas, RenderColorMode colorMode, float zoom, PointF point
            , List<RectF> rectFList, Paint filledPain) {
        if (!checkCurrentPage()) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        canvas.save();
        canvas.setMatrix(null);

        // Offsets are truncated to int here, unlike the float offsets of the plain-page selector.
        // For example, point (100, 200) at zoom 1.5 on a 301x301 canvas gives 150 - 150.5 = -0.5,
        // which becomes 0.
        int offsetX = (int) (point.x * zoom - width * 0.5f);
        int offsetY = (int) (point.y * zoom - height * 0.5f);

        int count = mTextPages.size();

        for (int i = 0; i < count; ++i) {
            PDFReflowTextPage textPage = mTextPages.get(i);
            int subPageNumber = (i == 0) ? mCurrIndex.getSubPageNum() : 0;
            // The page's display rectangle is scaled by the zoom, truncated, and shifted by the
            // offsets to get the magnified target area for that page.
            Rect all = textPage.getParent().getDispRect();

            all.left = (int) (all.left * zoom);
            all.right = (int) (all.right * zoom);
            all.top = (int) (all.top * zoom);
            all.bottom = (int) (all.bottom * zoom);

            all.offset(-offsetX, -offsetY);

            textPage.getParent().renderMagnifier(canvas, subPageNumber, colorMode, all);
        }

        // The translate and scale are applied only after the pages are drawn, so the selection
        // rectangles, given in unzoomed screen units, land on the magnified content.
        canvas.translate(-offsetX, -offsetY);
        canvas.scale(zoom, zoom);

        for (RectF rc : rectFList) {
            canvas.drawRect(rc, filledPain);
        }

        canvas.restore();
    }
}
