/*
 * Paints a circular progress arc filled with a vertical two-color gradient. setBounds fixes the
 * center, setRadius or resetRadius derive the stroke width from the bounds width, and draw renders
 * the arc in an offscreen layer and masks a gradient rectangle onto it.
 */
package com.coloros.speechassist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class ProgressRing {
    static final int MIN_DEGREES = 0;
    private Paint paint = new Paint();
    private Rect bounds;
    private float strokeWidth;
    private float minRadius;// 最小半径
    private float radius; // 半径
    private float centerX;// 圆心x
    private float centerY;// 圆心y

    ProgressRing(Context context, int minRadius, int strokeWidth) {
        this.minRadius = minRadius;
        this.strokeWidth = strokeWidth;
        radius = minRadius;
    }

    public void draw(Canvas canvas, int sweepAngle, int startColor, int endColor) {

        // Nothing is drawn until the bounds are set and non-empty and the center lies at least one
        // radius from the canvas origin on both axes.
        if (bounds == null || bounds.isEmpty() || centerX < radius
                || centerY < radius) {
            return;
        }

        // The offscreen layer isolates the arc, so the SRC_IN fill below tints only the arc's
        // pixels and not what is already on the canvas.
        int layer = canvas.saveLayer(new RectF(bounds), paint, Canvas.ALL_SAVE_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        RectF rect = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        // Rotating by -90 moves angle 0 to the top, so the arc sweeps clockwise from twelve
        // o'clock; the second rotate undoes this before the gradient is drawn.
        canvas.rotate(-90, centerX, centerY);
        canvas.drawArc(rect, MIN_DEGREES, sweepAngle, false, paint);
        canvas.rotate(90, centerX, centerY);
        LinearGradient linearGradient = new LinearGradient(
                bounds.right / 2.0f, bounds.top, bounds.right / 2.0f,
                bounds.bottom, new int[]{startColor, endColor}, null,
                Shader.TileMode.CLAMP);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(linearGradient);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(bounds, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    public void resetRadius() {
        radius = minRadius;
        // The stroke width is the gap between the radius and half the bounds width, doubled: width
        // 100 and radius 30 give (50 - 30) * 2 = 40. setBounds must run first.
        strokeWidth = (bounds.width() / 2.0f - radius) * 2.0f;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // A zero or negative radius falls back to minRadius.
        if (radius<=0) {
            this.radius=minRadius;
        }
        strokeWidth = (bounds.width() / 2.0f - this.radius) * 2.0f;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        centerX = bounds.left + bounds.width() / 2.0f;
        centerY = bounds.top + bounds.height() / 2.0f;
    }
}
