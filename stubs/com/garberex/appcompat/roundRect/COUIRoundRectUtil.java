// Stand-in for COUI's COUIRoundRectUtil (vendor UI library, served by no registry): rounded rectangle paths.
package com.garberex.appcompat.roundRect;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class COUIRoundRectUtil {
    private static final COUIRoundRectUtil INSTANCE = new COUIRoundRectUtil();

    public static COUIRoundRectUtil getInstance() {
        return INSTANCE;
    }

    public Path getPath(RectF rect, float radius) {
        Path path = new Path();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return path;
    }

    public Path getPath(Rect rect, float radius) {
        return getPath(new RectF(rect), radius);
    }
}
