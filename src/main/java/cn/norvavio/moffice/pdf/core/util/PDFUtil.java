/*
 * Helpers for the PDF layer: a debug-only tag, batches of new RectF objects, a synchronized pool
 * of reusable two-float points, and a fixed 2x dp-to-pixel scale.
 */
package cn.norvavio.moffice.pdf.core.util;

import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;

import java.util.ArrayList;
import java.util.List;

public class PDFUtil {
    
    public static String tag(Class<?> clazz) {
        if (Config.DEBUG) {
            return clazz.getSimpleName();
        }
        // Release-build callers get null.
        return null;
    }
    
    public static RectF[] createRects(int count) {
        RectF[] rects = new RectF[count];
        for (int i = 0; i < count; i++) {
            rects[i] = new RectF();
        }
        return rects;
    }
    
    private static final List<float[]> points = new ArrayList<float[]>(5);
    
    public static synchronized float[] obtainPoint() {
        if (points.isEmpty()) {
            return new float[2];
        }
        // A reused array still holds the coordinates it was released with.
        return points.remove(points.size() - 1);
    }
    
    public static synchronized void relesePoint(float[] point) {
        if (Config.DEBUG) {
            Assert.assertEquals(2, point.length);
        }
        // The pool has no upper bound; the capacity 5 given above is only an initial size.
        points.add(point);
    }

    /**
     * @param dpSize dp原生尺寸
     * @return 按固定的2倍换算，返回对应的长度（pixels）
     */
    public static float dpToPx(int dpSize) {
        // dpSize 3 gives 6 + 0.5 = 6.5.
        final float scale = dpSize * 2;
        return scale + 0.5f;
    }
}
