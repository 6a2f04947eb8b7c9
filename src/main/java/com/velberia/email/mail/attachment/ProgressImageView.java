/*
 * Draws a download indicator on top of the image: a full track ring while waiting, the downloading
 * icon with a track ring and a progress arc while downloading, and only the downloaded icon when
 * done. The constructor reads the colours and both icons from styled attributes and builds one
 * stroke Paint. onDraw picks the arc box from drawMode and then recolours that shared Paint before
 * each ring it draws. setDownloadState and setProgress store their value and call invalidate, so
 * each change triggers a redraw that reads the new fields.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.email.R;

public class ProgressImageView extends ImageView {
    private int color;
    /**
     * Treated as a percent of a full turn in onDraw: 50 gives a sweep of 360 * 0.5 = 180 degrees.
     */
    private int progress;
    /**
     * Selects what onDraw paints: 0 draws only the track ring, 2 the downloading icon plus track
     * and progress arc, 1 only the downloaded icon; any other value adds nothing to the base
     * image.
     */
    private int downloadState;
    /**
     * One Paint is shared by every arc, and setPaintColorForState changes its colour before each
     * drawArc, so the order of calls decides each ring's colour.
     */
    private Paint paint;
    private int strokeWidth;
    private Drawable downloadingDrawable; // 下载中图标
    private Drawable downloadedDrawable;
    private int drawMode = 0;//0 为正常绘制，1为居中圆形绘制
    private int arcStartOffset = 10;//居中圆形绘制时的半径
    private int leftPadding = getResources().getInteger(R.integer.left_padding);//左padding
    private int topPadding = getResources().getInteger(R.integer.top_padding);
    private int rightPadding = getResources().getInteger(R.integer.right_padding);
    private int outerSize;
    private int innerSize;
    private int bottomPadding = getResources().getInteger(R.integer.bottom_padding);
    public final int white = getResources().getColor(R.color.white);

    private int downloadCircleColor = Color.WHITE;
    private int whiteColor = Color.WHITE;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices 0 to 3 below are positions in R.styleable.ProgressImageView, so they must follow
        // that array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressImageView, 0, 0);
        // Each colour falls back to its colour resource when the attribute is not set in the
        // layout.
        downloadCircleColor = typedArray.getColor(0, getResources().getColor(R.color.download_circle_color, null));
        whiteColor = typedArray.getColor(3, getResources().getColor(R.color.white, null));
        // getDrawable yields null when the attribute is absent, and onDraw draws these icons
        // directly in states 2 and 1, so layouts that use those states need both attributes.
        downloadingDrawable = typedArray.getDrawable(2);
        downloadedDrawable = typedArray.getDrawable(1);
        // Recycling hands the TypedArray back to the framework, so it has to come after every read
        // above.
        typedArray.recycle();
        initPaint();
    }

    /**
     * Builds the drawMode 0 box: the shorter side sets its size, half the difference is added on
     * each side of the longer one, and everything is inset by the offset and the padding integers.
     * For a 100 by 140 view with offset 4 and zero paddings, the gap is 20, giving left 4, top 24,
     * right 96, bottom 116, a 92 by 92 square.
     */
    private RectF computeFitRect(int arcStartOffset, int width, int height) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (width <= height) { // 中央矮方 -> 左右顶满，上下留空
            final int gapHalfPerSide = (height - width) / 2; // 上下
            left = left + arcStartOffset + leftPadding;
            top = top + arcStartOffset + topPadding + gapHalfPerSide;
            right = width - arcStartOffset - rightPadding;
            bottom = height - arcStartOffset - gapHalfPerSide - bottomPadding;
        } else { // 中央瘦高 -> 上下顶满，左右留空
            final int gapHalfPerSide = (width - height) / 2; // 左右
            left = left + gapHalfPerSide + leftPadding + arcStartOffset;
            top = top + arcStartOffset + topPadding;
            right = width - gapHalfPerSide - arcStartOffset - rightPadding;
            bottom = height - arcStartOffset - bottomPadding;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Builds a square around the view centre whose half side is radius plus offset; onDraw passes
     * the stroke width as the offset and arcStartOffset as the radius. For a 100 by 100 view,
     * radius 10 and offset 4 give 36,36 to 64,64.
     */
    private RectF computeCircleRect(int arcStartOffset, int radius, int outerStrokeLength, int innerStrokeLength) {
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;

        return new RectF(centerX - radius - arcStartOffset, centerY - radius - arcStartOffset,
                centerX + radius + arcStartOffset, centerY + radius + arcStartOffset
        );
    }

    private void initPaint() {
        // The stroke width, in pixels, also serves as the inset in computeFitRect, which keeps the
        // ring inside the box passed to drawArc.
        strokeWidth = getResources().getDimensionPixelSize(
                R.dimen.attachment_mgr_save_icon_stroke_w);
        color = white;
        paint = new Paint();
        // STROKE style makes drawArc paint only the outline of the ring, not a filled shape.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    /**
     * State 2 selects the progress colour and 0 the track colour; any other value leaves the
     * Paint's colour as it was.
     */
    private void setPaintColorForState(int state) {
        switch (state) {
            case 2:
                paint.setColor(whiteColor);
                break;
            case 0:
                paint.setColor(downloadCircleColor);
                break;
        }
    }

    /**
     * Sets the icon's bounds from its intrinsic size and the view size before every draw, because
     * a Drawable paints only into its bounds.
     */
    private void setDrawableBounds(Drawable drawable) {
        int w = drawable.getIntrinsicHeight();
        int h = drawable.getIntrinsicWidth();
        int A = getHeight();
        int B = getWidth();
        int A1 = (A - w) / 2;
        int B1 = (A - h) / 2;
        drawable.setBounds(A1, B1, B - A1, A - B1);
    }

    public int getColor() {
        return color;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The ImageView draws its own image first, so the rings and icons end up on top of it.
        super.onDraw(canvas);
        RectF rectF = null;

        // drawMode picks the arc box: 0 fits it to the view and paddings, 1 centres a fixed-size
        // square.
        switch (drawMode) {
            case 0:
                rectF = computeFitRect(strokeWidth, getWidth(), getHeight());
                break;
            case 1:
                rectF = computeCircleRect(strokeWidth, arcStartOffset, outerSize, innerSize);
                break;
        }

        switch (downloadState) {
            case 0:
                setPaintColorForState(0);
                // Start angle 270 is the top of the circle in canvas degrees, and a 360 sweep
                // closes the ring.
                canvas.drawArc(rectF, // 要绘制的椭圆
                        270, 360,
                        false, paint);
                break;
            case 2:
                // The icon goes down first so both arcs are drawn over it.
                setDrawableBounds(downloadingDrawable);
                downloadingDrawable.draw(canvas);
                setPaintColorForState(0);
                canvas.drawArc(rectF, // 要绘制的椭圆
                        270, 360,
                        false, paint);

                // The progress arc is drawn after the track so it covers it, running clockwise
                // from the top; progress 25 sweeps 90 degrees and ends at the right-hand side.
                setPaintColorForState(2);
                canvas.drawArc(rectF, // 要绘制的椭圆
                        270, (float) (360 * (getProgress() / 100.0)), // 绘制角度 通过getProgress计算
                        false, paint);

                break;
            case 1:
                setDrawableBounds(downloadedDrawable);
                downloadedDrawable.draw(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the colour for getColor only; onDraw takes the ring colours from
     * setPaintColorForState, not from this field.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
