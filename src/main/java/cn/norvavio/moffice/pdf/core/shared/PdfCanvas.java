/*
 * Canvas subclass that can be detached from its bitmap and reset for reuse.
 */
package cn.norvavio.moffice.pdf.core.shared;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PdfCanvas extends Canvas {

	public void setEmpty(){
        setBitmap(null);
        setMatrix(null);
        setDrawFilter(null);
        setDensity(Bitmap.DENSITY_NONE);
    }
}
