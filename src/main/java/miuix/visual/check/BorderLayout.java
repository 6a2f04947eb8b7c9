/*
 * A LinearLayout that stores a border's corner radius, stroke color, stroke width and stroke
 * shape, and copies each change into its drawable when that drawable is a SmoothContainerDrawable2
 * or a GradientDrawable. Each setter stores the value first, so the getters return it even when
 * the drawable is null or of another type. DrawableTarget wraps a drawable and maps a 0–1 alpha
 * onto the drawable's 0–255 alpha.
 */
package miuix.visual.check;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import miuix.smooth.SmoothContainerDrawable2;

public class BorderLayout extends LinearLayout implements VisualCheckItem {

    @Keep
    private DrawableTarget mDrawableTarget;
    private float cornerRadius;
    private int strokeColor;
    private float strokeWidth;
    private int strokeShape;
    private Drawable drawable;

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public int getStrokeShape() {
        return this.strokeShape;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * The radius is always stored, but only the two handled drawable types receive it.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        Drawable drawable = this.drawable;
        if (drawable != null) {
            if (drawable instanceof SmoothContainerDrawable2) {
                ((SmoothContainerDrawable2) drawable).setCornerRadius(cornerRadius);
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setCornerRadius(cornerRadius);
            }
        }
    }

    /**
     * GradientDrawable sets width and color together, so the stored width goes with the new color,
     * as in setStroke(0, color) while no width has been set.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        Drawable drawable = this.drawable;
        if (drawable != null) {
            if (drawable instanceof SmoothContainerDrawable2) {
                ((SmoothContainerDrawable2) drawable).setStrokeColor(strokeColor);
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setStroke((int) this.strokeWidth, strokeColor);
            }
        }
    }

    public void setStrokeShape(int strokeShape) {
        // Only shapes 0 and 3 are accepted, and any other value is silently ignored. Shape 0
        // leaves the current radius as it is.
        if (strokeShape == 0 || strokeShape == 3) {
            this.strokeShape = strokeShape;
            if (strokeShape == 3) {
                // shape 3 rounds the corners as far as they go
                setCornerRadius(2.1474836E9f);
            }
        }
    }

    /**
     * The int is stored as a float, so 3 reads back as 3.0f, and setStrokeColor's cast back to int
     * loses nothing.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = (float) strokeWidth;
        Drawable drawable = this.drawable;
        if (drawable != null) {
            if (drawable instanceof SmoothContainerDrawable2) {
                ((SmoothContainerDrawable2) drawable).setStrokeWidth(strokeWidth);
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setStroke(strokeWidth, this.strokeColor);
            }
        }
    }

    protected BorderLayout() {
        super(null);
    }

    @Keep
    public static class DrawableTarget {
        private Drawable mImg;
        private float alpha = 1.0f;

        public float getAlpha() {
            return this.alpha;
        }

        DrawableTarget(Drawable drawable) {
            this.mImg = drawable;
        }

        /**
         * The cast truncates: 0.5 gives 127.5, which becomes 127, and 1.0 gives 255.
         */
        public void setAlpha(float alpha) {
            this.alpha = alpha;
            this.mImg.setAlpha((int) (alpha * 255.0f));
        }
    }
}
