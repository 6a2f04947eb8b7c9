/*
 * A Drawable that fills its bounds with the theme's message-list background color and draws an
 * orientation-specific bitmap along the bottom-left edge. setBounds computes both the fill area
 * and the bitmap area, so it must run before draw.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.email.R;

public class NoMessageBackground extends Drawable {
    /**
     * One Paint is shared by all instances; it is only used to draw the bitmap.
     */
    private static final Paint sPaint = new Paint();

    Bitmap noItem;
    Rect mBounds = null;
    Rect mBitmapBound = new Rect();
    ColorDrawable baseColor; // base color

    /**
     * NoMessageBackground Constructor
     */
    public NoMessageBackground(Context context, int config) {
        int color = context.getResources().getColor(
                R.color.message_list_background_light_color_white_theme);
        baseColor = new ColorDrawable(color);
        // config is an orientation value: landscape picks the landscape bitmap, any other value
        // the portrait one.
        if (config == Configuration.ORIENTATION_LANDSCAPE) {
            noItem = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.light_no_item_l);
        } else {
            noItem = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.light_no_item_v);
        }
    }

    /**
     * This method draws Bitmap for background.
     */
    @Override
    public void draw(Canvas canvas) {
        // Reuses the bounds set in setBounds for the color fill.
        baseColor.setBounds(mBounds);
        baseColor.draw(canvas);

        // A null source rect scales the whole bitmap into mBitmapBound.
        canvas.drawBitmap(noItem, null, mBitmapBound, sPaint);
    }

    @Override
    public int getOpacity() {
        return 100;
    }

    @Override
    public void setAlpha(int alpha) {
        // Ignored, we just always draw our bitmap with the default
        // paint.
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Ignored
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The bounds Rect is created once and updated in place after that.
        if (mBounds == null) {
            mBounds = new Rect(left, top, right, bottom);
        } else {
            mBounds.set(left, top, right, bottom);
        }

        int bmWidth = noItem.getWidth();
        int bmHeight = noItem.getHeight();

        // The bitmap keeps its own height, sits on the bottom edge and is at least its own width
        // wide. For a 400x120 bitmap and bounds (0,0,300,800), the rect is (0,680,400,800). Bounds
        // 600 wide would stretch it to 600.
        int width = Math.max(bmWidth, mBounds.width());
        mBitmapBound.set(
                mBounds.left,
                mBounds.bottom - bmHeight,
                mBounds.left + width,
                mBounds.bottom);
    }

    @Override
    public void setBounds(Rect rect) {
        // Sends the Rect form through the same computation.
        setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void recycle() {
        // After recycling, the bitmap can no longer be drawn, so draw must not be called again.
        noItem.recycle();
    }
}
