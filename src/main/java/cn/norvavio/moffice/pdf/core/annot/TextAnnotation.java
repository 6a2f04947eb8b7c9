/*
 * A text-type markup annotation whose end point is the center of its rectangle, after that
 * rectangle is mapped in place by the parent page's device-to-page matrix.
 */
package cn.norvavio.moffice.pdf.core.annot;

import android.graphics.PointF;
import android.graphics.RectF;

import cn.norvavio.moffice.pdf.core.std.PDFPage;

public class TextAnnotation extends MarkupAnnotation {
    TextAnnotation(PDFPage parent, long handle) {
        super(parent, handle, Type.Text);
    }

    @Override
    protected synchronized PointF getEnd() {
        RectF rect = getPDFRect();
        getParent().getDeviceToPageMatrix().mapRect(rect);
        return new PointF(rect.centerX(), rect.centerY());
    }
}
