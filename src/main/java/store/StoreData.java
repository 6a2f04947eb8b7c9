package store;

import android.graphics.RectF;

/**
 * A placed signature's state as SignatureDragView saves and restores it: the image's rect, its
 * scale and base scale, and whether its frame is hidden. Written from its caller; the rect is
 * copied, so later moves of the view leave the saved state as it was.
 */
public class StoreData {
    public final RectF rect;
    public final float scale;
    public final float baseScale;
    public final boolean hidden;

    public StoreData(RectF rect, float scale, float baseScale, boolean hidden) {
        this.rect = new RectF(rect);
        this.scale = scale;
        this.baseScale = baseScale;
        this.hidden = hidden;
    }
}
