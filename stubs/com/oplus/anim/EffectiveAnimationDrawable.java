// Stand-in for OPLUS's EffectiveAnimationDrawable (vendor animation library, served by no registry): the drawable
// of an animation view; it draws nothing.
package com.oplus.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class EffectiveAnimationDrawable extends Drawable {
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /** Stops the animation; this drawable runs no frames, so there is nothing to halt. */
    public void stop() {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
