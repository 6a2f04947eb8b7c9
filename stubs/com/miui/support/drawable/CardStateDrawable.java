// Stand-in for the MIUI support library's CardStateDrawable (Xiaomi's UI library, served by no registry): the base of
// its card backgrounds, a drawable with a rounded shape over its bounds. Here the shape's corners all take the radius
// (the radius mode and the per-state alphas are kept for the card's state), and the base draws no state overlay.
package com.miui.support.drawable;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class CardStateDrawable extends Drawable {
    protected int radiusMode;
    protected int cornerRadius;
    protected int stateFlags;
    protected int normalAlpha = 255;
    protected int pressedAlpha = 255;
    protected int hoveredAlpha = 255;
    protected int disabledAlpha = 255;
    protected int focusedAlpha = 255;
    protected int activatedAlpha = 255;
    protected int checkedAlpha = 255;
    protected final Path path = new Path();
    protected final RectF shapeRect = new RectF();
    protected final float[] radii = new float[8];

    public CardStateDrawable() {
    }

    public CardStateDrawable(State state, Resources resources) {
        stateFlags = state.stateFlags;
        cornerRadius = state.cornerRadius;
        normalAlpha = state.normalAlpha;
        pressedAlpha = state.pressedAlpha;
        hoveredAlpha = state.hoveredAlpha;
        disabledAlpha = state.disabledAlpha;
        focusedAlpha = state.focusedAlpha;
        activatedAlpha = state.activatedAlpha;
        checkedAlpha = state.checkedAlpha;
    }

    public void setRadius(int radius, int mode) {
        cornerRadius = radius;
        radiusMode = mode;
        java.util.Arrays.fill(radii, radius);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        shapeRect.set(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), cornerRadius);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public abstract static class State extends ConstantState {
        public int stateFlags;
        public int cornerRadius;
        public int normalAlpha = 255;
        public int pressedAlpha = 255;
        public int hoveredAlpha = 255;
        public int disabledAlpha = 255;
        public int focusedAlpha = 255;
        public int activatedAlpha = 255;
        public int checkedAlpha = 255;

        public State() {
        }

        public State(State source) {
            stateFlags = source.stateFlags;
            cornerRadius = source.cornerRadius;
            normalAlpha = source.normalAlpha;
            pressedAlpha = source.pressedAlpha;
            hoveredAlpha = source.hoveredAlpha;
            disabledAlpha = source.disabledAlpha;
            focusedAlpha = source.focusedAlpha;
            activatedAlpha = source.activatedAlpha;
            checkedAlpha = source.checkedAlpha;
        }
    }
}
