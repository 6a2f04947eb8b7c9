/*
 * Base for selectors that report rects and text between two CharPositions and free their resources
 * in destroy(). It also supplies helpers that merge neighbouring rects and enlarge rects thinner
 * than MIN_HEIGHT.
 */
package cn.norvavio.moffice.pdf.core.select;

import android.graphics.RectF;

import java.util.List;

public abstract class PDFSelector {
    /**
     * Minimum width and height in adjustRectF, and also the factor in needUnion's overlap test.
     */
    public static final int MIN_HEIGHT = 4;

    public abstract List<RectF> getRangeRects(CharPosition startPos, CharPosition endPos);

    public abstract String getRangeText(CharPosition startPos, CharPosition endPos);

    public abstract void destroy();

    /**
     * Merges in place: top marks the last kept rect, which absorbs each following rect that
     * needUnion accepts; any other rect moves into the next slot. The tail past top is then
     * removed. Only neighbours in list order merge, and an empty list is left unchanged.
     */
    protected void unionRect(List<RectF> rectFList) {
        RectF cur;
        RectF next;
        int count = rectFList.size();
        int top = 0;
        for (int i = 1; i < count; i++) {
            cur = rectFList.get(top);
            next = rectFList.get(i);
            if (needUnion(cur, next)) {
                cur.union(next);
            } else {
                top++;
                rectFList.set(top, next);
            }
        }

        while (count > top + 1) {
            rectFList.remove(--count);
        }
    }

    private boolean needUnion(RectF rect1, RectF rect2) {
        final float minHeight = Math.min(rect1.height(), rect2.height());
        float heightCover = Math.min(rect1.bottom, rect2.bottom)
                - Math.max(rect1.top, rect2.top);
        float widthCover = Math.min(rect1.right, rect2.right)
                - Math.max(rect1.left, rect2.left);
        // Rejects a horizontal gap wider than the taller rect. E.g. (0,0,10,20) and (12,2,20,22)
        // have a gap of 2 and a vertical overlap of 18; 18*4 > 20, so they merge.
        if (widthCover < 0 && -widthCover > Math.max(rect1.height(), rect2.height())) {
            return false;
        }

        return heightCover > 0 && heightCover * MIN_HEIGHT > minHeight;
    }

    /**
     * Widens any side shorter than MIN_HEIGHT to exactly MIN_HEIGHT about its centre.
     */
    protected void adjustRectF(RectF rectF) {
        if (rectF.height() < MIN_HEIGHT) {
            float i = rectF.centerY();
            rectF.top = i - MIN_HEIGHT / 2f;
            rectF.bottom = i + MIN_HEIGHT / 2f;
        }

        if (rectF.width() < MIN_HEIGHT) {
            float i = rectF.centerX();
            rectF.left = i - MIN_HEIGHT / 2f;
            rectF.right = i + MIN_HEIGHT / 2f;
        }
    }
}
