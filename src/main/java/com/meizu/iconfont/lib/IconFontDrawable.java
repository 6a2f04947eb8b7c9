/*
 * Drawable that draws one string in the shared IconTypeface font, centred in its bounds. Colour,
 * alpha, size and colour filter all live on one Paint, and each setter invalidates so the host
 * redraws.
 */
package com.meizu.iconfont.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

public class IconFontDrawable extends Drawable {
    private static final int     DEFAULT_COLOR = Color.argb(1, 0xFF, 0xFF, 0xFF);
    private Paint paint;
    private String text;

    public IconFontDrawable(Context context, String text) {
        // The resource id -1 skips the string lookup, and the text is set right after.
        // DEFAULT_COLOR's alpha of 1 is dropped, so the icon starts opaque white at 24dp.
        this(context, -1, 24, DEFAULT_COLOR);
        this.text = text;
    }

    public IconFontDrawable(Context context, int iconResId, float iconSizeDp,
                            @ColorInt int iconColor) {
        Resources r = context.getResources();
        if(iconResId > -1) {
            this.text = context.getString(iconResId);
        }
        // Create the paint
        this.paint = new Paint();
        paint.setAlpha(255);
        // Only the RGB goes to the paint; Color.rgb gives alpha 255, so iconColor's alpha is
        // dropped.
        paint.setColor(Color.rgb(Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor)));
        paint.setDither(true);

        // The typeface is read once here, so a later IconTypeface.setTypeface does not reach this
        // drawable.
        Typeface type = IconTypeface.getInstance().getTypeface();
        paint.setTypeface(type);
        paint.setAntiAlias(true);
        // Set the text size
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, iconSizeDp, r.getDisplayMetrics()
        ));
    }

    /**
     *
     * @param color ARGB颜色值
     * @return this
     */
    public IconFontDrawable setIconColor(@ColorInt int color) {
        int red = Color.red(color); // 获取红值
        int green = Color.green(color);// 获取绿值
        int blue = Color.blue(color);
        paint.setColor(Color.rgb(red, green, blue));
        // The alpha is applied after setColor, because setColor with an rgb value resets it to
        // 255. 0x80FF0000 gives red at alpha 128.
        setAlpha(Color.alpha(color));
        invalidateSelf();
        return this;
    }

    public IconFontDrawable setIconSize(int textSizeDp) {
        paint.setTextSize(textSizeDp);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isVisible()) {

            final Rect bounds = getBounds();
            //垂直居中
            // Center the text vertically in the view
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centres the font's top-to-bottom box: bounds 0..100 with fm.top -30 and fm.bottom 8
            // give (100 - 8 - 30) / 2 + 30 = 61 as the baseline.
            int y = bounds.top + ((bounds.bottom - bounds.top) - fm.bottom + fm.top) / 2 - fm.top;

            // With CENTER alignment, the x coordinate bounds.centerX() is the middle of the text.
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(this.text, bounds.centerX(), y, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        // Clamped, so 300 becomes 255 and -5 becomes 0.
        paint.setAlpha(Math.min(255, Math.max(0, alpha)));
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

}
