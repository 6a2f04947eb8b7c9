package com.amazon.pim.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Amazon PIM platform's avatar portal (served by no registry), the contact picture of the right
 * panel: the platform's ImageView showing the avatar (a bitmap or a picture uri), with a star mark in its top right
 * corner while the contact is a favourite (VIP).
 */
public class PlatAvatarPortal extends ImageView {
    private final Paint mStarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFavorite;

    public PlatAvatarPortal(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStarPaint.setColor(0xFFFFC107);
    }

    public void setAvatarView(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setAvatarView(Uri uri) {
        setImageURI(uri);
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFavorite) {
            float r = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawCircle(getWidth() - r * 1.5f, r * 1.5f, r, mStarPaint);
        }
    }
}
