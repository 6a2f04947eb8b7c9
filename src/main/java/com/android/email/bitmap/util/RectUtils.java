/*
 * Rotates two rects by the same angle, then shifts both so the rotated first rect starts at the
 * origin, and writes the results back into the rects that were passed in.
 */
package com.android.email.bitmap.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {
    public static void rotateAndTranslateRects(int rotation, Rect baseRect, Rect rotatedRect) {
        Matrix rotateMat = new Matrix();
        // The angle is negated. For rotation 90, base (0,0,100,50) maps to bounds (0,-100,50,0),
        // and the translate by (0,100) then gives (0,0,50,100).
        rotateMat.setRotate(-rotation);
        RectF rotatedRectF = new RectF(baseRect);
        RectF rotatedRectDupF = new RectF(rotatedRect);
        rotateMat.mapRect(rotatedRectF);
        rotateMat.mapRect(rotatedRectDupF);
        rotateMat.reset();
        rotateMat.setTranslate(-rotatedRectF.left, -rotatedRectF.top);
        rotateMat.mapRect(rotatedRectF);
        rotateMat.mapRect(rotatedRectDupF);
        // The casts truncate toward zero, so fractional edges are dropped. Both rects are
        // overwritten in place.
        baseRect.set((int) rotatedRectF.left, (int) rotatedRectF.top,
                (int) rotatedRectF.right, (int) rotatedRectF.bottom);
        rotatedRect.set((int) rotatedRectDupF.left, (int) rotatedRectDupF.top,
                (int) rotatedRectDupF.right, (int) rotatedRectDupF.bottom);
    }
}
