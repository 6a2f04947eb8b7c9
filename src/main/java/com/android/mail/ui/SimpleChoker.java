/*
 * Holds one circle per target child for SwipeLinearLayout to draw under that child. drawCircle
 * paints the circle at a given index plus any pending mix-region paths. Each path is cleared after
 * it is drawn, so it appears in only one frame.
 */
package com.android.mail.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

public class SimpleChoker {
    public static class Data {
    }

    String TAG = "SimplerChoker";

    int[] mColors = null;
    int mCoef = 1;
    ArrayList<Circle> mCircles = null;
    ArrayList<View> mViews = null;

    /**
     * drawCircle does nothing while this is false, and the check comes before mCircles is read, so
     * a null list is never touched.
     */
    boolean mIsInitSuccess = false;

    /**
     * Circle geometry in canvas pixels, with one paint used for both the circle and its paths.
     */
    static class Circle {
        int centerX;
        int centerY;
        int radius;
        Paint paint;
        Path leftMixRegin;
        Path rightMixRegin;
        Path edgeMixRegin;
    }

    void drawCircle(Canvas canvas, int index) {
        // An index of -1, which indexOf returns for a view that is not in the list, is skipped
        // here.
        if (!mIsInitSuccess || index < 0 || index >= mCircles.size()) {
            return;
        }
        Circle c = mCircles.get(index);
        canvas.drawCircle(c.centerX, c.centerY, c.radius, c.paint);

        if (c.leftMixRegin != null) {
            canvas.drawPath(c.leftMixRegin, c.paint);
            // Each path is cleared after drawing, so later frames draw only the circle unless new
            // paths are assigned.
            c.leftMixRegin = null;
        }
        if (c.rightMixRegin != null) {
            canvas.drawPath(c.rightMixRegin, c.paint);
            c.rightMixRegin = null;
        }
        if (c.edgeMixRegin != null) {
            canvas.drawPath(c.edgeMixRegin, c.paint);
            c.edgeMixRegin = null;
        }
    }
}
