/*
 * Holds a cached page's number and size; the base getDrawingRectF returns null.
 */
package cn.norvavio.moffice.pdf.core.common;

import android.graphics.RectF;

/**
 * 页面缓存的基础类
 */
public class BasePageCache {
    public int pageNum;
    public float pageWidth;
    public float pageHeight;

    public RectF getDrawingRectF() {
        return null; 
    }
}
