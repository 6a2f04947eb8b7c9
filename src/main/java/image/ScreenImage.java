package image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The tablet build's target of a page render (named under its truncated package as its caller imports it): the
 * bitmap a page is drawn into, the matrix from page to bitmap, and the page area to draw (null: the whole page).
 */
public class ScreenImage {
    public final Bitmap bitmap;
    public final Matrix matrix;
    public final RectF area;
    public final boolean nightMode;
    public final boolean showNotes;

    private ScreenImage(Bitmap bitmap, Matrix matrix, RectF area, boolean nightMode, boolean showNotes) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.area = area;
        this.nightMode = nightMode;
        this.showNotes = showNotes;
    }

    public static ScreenImage create(Bitmap bitmap, Matrix matrix, RectF area, boolean nightMode, boolean showNotes) {
        return new ScreenImage(bitmap, matrix, area, nightMode, showNotes);
    }
}
