/*
 * Paints a translucent dark overlay over this view and cuts two holes in it. One is a rounded
 * rectangle for the clip rect, starting half an avatar height below its top. The other is a circle
 * the size of the avatar, centred that same distance below the clip rect's top. setClipRect
 * supplies the rectangle, and setIsSendFromMyself with the layout direction picks the circle's
 * side; with an empty clip rect the whole area is filled. calcLinePoint separately traces a half
 * circle into a stored path.
 */
package com.velberia.mail.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.email.R;
import com.velberia.email.provider.Utilities;

/**
 * add , the view on the every left/right cross point
 * <p>
 * just draw the quadrilateral and a circle
 */
public class ChatFillView extends View {
    /**
     * Corner radius of the cut-out; the constructor replaces the 20 with the
     * chat_item_corner_radian dimension.
     */
    private int ROUND_RECT_ANGLE = 20;
    private Rect mClipRt = new Rect();
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private boolean mIsSendFromMyself;
    /**
     * Avatar diameter; half of it is both the circle radius and the offset of the cut-out's top
     * below the clip rect.
     */
    private int mHeadIconHeight = getResources().getDimensionPixelSize(R.dimen.chat_user_head_size);
    private int mHeadPaddingLeft = getResources().getDimensionPixelSize(
            R.dimen.chat_user_head_margin_to_border);

    public ChatFillView(Context context) {
        this(context, null);
    }

    public ChatFillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatFillView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mPaint.setColor(getResources().getColor(R.color.chat_view_dark_transparent));
        this.mPaint.setAntiAlias(true);
        ROUND_RECT_ANGLE = getResources().getDimensionPixelOffset(R.dimen.chat_item_corner_radian);
        // The software layer lets the DST_OUT paints in onDraw erase overlay pixels this view has
        // already drawn, leaving those spots transparent.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(getResources().getColor(R.color.transparent_color));

        int left = getLeft(), top = getTop(), right = getRight(), bottom = getBottom();

        if (mClipRt.width() > 0 && mClipRt.height() > 0) {

            // Draw bottom part
            canvas.save();
            // The lower band is drawn first, then its rounded hole is erased with DST_OUT, which
            // removes overlay pixels wherever the shape is drawn.
            Rect bottomRt = new Rect(left, mClipRt.top + mHeadIconHeight / 2, right, bottom);
            canvas.drawRect(bottomRt, mPaint);

            RectF round_rt = new RectF(mClipRt.left, mClipRt.top + mHeadIconHeight / 2,
                    mClipRt.right, mClipRt.bottom);
            Paint mPaintClip = new Paint();
            mPaintClip.setAntiAlias(true);
            mPaintClip.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawRoundRect(round_rt, ROUND_RECT_ANGLE, ROUND_RECT_ANGLE, mPaintClip);
            mPaintClip.setXfermode(null);
            canvas.restore();

            // Draw top part
            canvas.save();
            // The upper band ends exactly where the lower one starts, at the clip top plus half
            // the avatar height, so together the two bands cover the view.
            Rect topRt = new Rect(left, top, right, mClipRt.top + mHeadIconHeight / 2);
            canvas.drawRect(topRt, mPaint);

            Paint mCirlePaint = new Paint();
            mCirlePaint.setAntiAlias(true);
            mCirlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // Own messages put the avatar on the right in left-to-right layouts and on the left in
            // right-to-left ones; other messages mirror that. Example: a 48 px avatar and a 16 px
            // margin put the centre 40 px in from the clip rect's edge and 24 px below its top,
            // with radius 24.
            boolean isLayoutRtl = Utilities.isLayoutDirectionRTL(this);
            if (mIsSendFromMyself) {
                if (isLayoutRtl) {
                    canvas.drawCircle(mClipRt.left + mHeadIconHeight / 2 + mHeadPaddingLeft,
                            mClipRt.top + mHeadIconHeight / 2, mHeadIconHeight / 2, mCirlePaint);
                } else {
                    canvas.drawCircle(mClipRt.right - mHeadIconHeight / 2 - mHeadPaddingLeft,
                            mClipRt.top + mHeadIconHeight / 2, mHeadIconHeight / 2, mCirlePaint);
                }
            } else {
                if (isLayoutRtl) {
                    canvas.drawCircle(mClipRt.right - mHeadIconHeight / 2 - mHeadPaddingLeft,
                            mClipRt.top + mHeadIconHeight / 2, mHeadIconHeight / 2, mCirlePaint);
                } else {
                    canvas.drawCircle(mClipRt.left + mHeadIconHeight / 2 + mHeadPaddingLeft,
                            mClipRt.top + mHeadIconHeight / 2, mHeadIconHeight / 2, mCirlePaint);
                }
            }
            mCirlePaint.setXfermode(null);
            canvas.restore();

        } else {
            Rect rt = new Rect(left, top, right, bottom);
            canvas.drawRect(rt, mPaint);
        }
    }

    /**
     * Appends to mPath a 180-segment half circle of the given radius. It starts at the clip rect's
     * left plus the avatar margin, half an avatar below the clip top. Each step turns one degree:
     * x moves right by radius*(1 - cos) and y rises by radius*sin. For radius 10, the 90th point
     * lies 10 right of and 10 above the start, and the last point lies 20 right at the start
     * height.
     */
    public void calcLinePoint(int radius) {
        float startX = mClipRt.left + mHeadPaddingLeft;
        float startY = mClipRt.top + mHeadIconHeight / 2;
        this.mPath.moveTo(startX, startY);

        int precision = 180;
        for (int i = 0; i < precision; i++) {
            float rotateRange = 180;
            float degree = (i + 1) * rotateRange / precision;
            float offsetX = startX + (float) (radius - radius
                    * Math.cos(degree / rotateRange * Math.PI));
            float offsetY = startY - (float) (radius * Math.sin(degree / rotateRange * Math.PI));
            if (i >= precision / 2) {
                offsetX = (float) (radius + startX - radius
                        * Math.cos(degree / rotateRange * Math.PI));
            }
            this.mPath.lineTo(offsetX, offsetY);
        }
    }

    /**
     * Stores the caller's Rect object itself; onDraw reads its current bounds each time it runs.
     */
    public void setClipRect(Rect rt) {
        this.mClipRt = rt;
    }

    public void setIsSendFromMyself(boolean direction) {
        this.mIsSendFromMyself = direction;
    }
}
