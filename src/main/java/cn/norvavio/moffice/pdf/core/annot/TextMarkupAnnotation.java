/*
 * A markup annotation made of several quad rectangles plus their bounding rectangle. setQuadPoints
 * sends each rectangle to native code in page space and stores their union as the annotation's
 * rectangle; getQuadPoints reads them back and maps them with the page matrix.
 */
package cn.norvavio.moffice.pdf.core.annot;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.norvavio.moffice.pdf.core.std.PDFPage;

import java.util.Arrays;
import java.util.List;

/**
 * 带有"QuadPoints"信息的注释，QuadPoints表示它们在页面中影响的多个区域。
 * "Rect"为该多个区域的UNION集。
 * 
 */
public class TextMarkupAnnotation extends MarkupAnnotation {

    protected TextMarkupAnnotation(PDFPage parent, long handle, Type subtype) {
        super(parent, handle, subtype);
    }

    @Override
    protected synchronized PointF getEnd() {
        // The end point is the top-right corner of the last rectangle that native code reports.
        RectF rect = getLastRect(getHandle());
        return new PointF(rect.right, rect.top);
    }

    /**
     * 将一个列表矩形添加到注释，Rect和QuadPoints列表都是由rects组成
     * 
     * @param rects
     */
    public void setQuadPoints(List<RectF> rects) {
        // rect starts empty and grows by union, so (0,0,10,10) and (20,5,30,15) give (0,0,30,15).
        // It stays in the caller's coordinates and is never mapped.
        RectF rect = new RectF();
        RectF temp = new RectF();
        Matrix invertMatrix = getParent().getDeviceToPageMatrix();

        for (RectF r : rects) {
            rect.union(r);
            invertMatrix.mapRect(temp, r);
            native_addQuadPoints(getHandle(), temp);
        }
        setRect(rect);
        // Observers are told once, after every rectangle has been added.
        getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public void removeAllQuadPoints() {
        // Only the native quad points are cleared; the bounding rectangle stays and no observer is
        // notified.
        native_removeAllQuadPoints(getHandle());
    }

    /**
     * 获取所有QuadPoints，并且用页面矩阵对其进行转换
     *
     * @return 返回装有所有QuadPoints的列表
     */
    public List<RectF> getQuadPoints() {
        RectF[] array = native_getQuadPoints(getHandle());
        Matrix matrix = getParent().getPageMatrix();
        for (RectF rect : array) {
            matrix.mapRect(rect);
        }
        return Arrays.asList(array);
    }

    protected native RectF[] native_getQuadPoints(long handle);

    protected native void native_addQuadPoints(long handle, RectF rect);

    protected native void native_removeAllQuadPoints(long handle);

    private native RectF getLastRect(long handle);
}
