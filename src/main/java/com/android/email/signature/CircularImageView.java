/*
 * Draws the view's drawable as a circle-clipped image with a ring border that shows whether the
 * item is chosen. Any drawable is first turned into a bitmap. The bitmap is wrapped in a shader
 * that stretches it over the padded view area, and two circles are painted with it: the filled
 * image, then the border stroke. updateDrawables switches the border width and color between the
 * chosen and unchosen values and calls invalidate, and onDraw then applies them to the border
 * paint.
 */
package com.android.email.signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;

@SuppressLint("AppCompatCustomView")
public class CircularImageView extends SignatureImageView {
    /**
     * Inset in pixels between the outer edge and the image circle, so the image radius is half the
     * padded width minus this value.
     */
    protected int borderMargin = ResourcesUtils.getDimensionPixelOffset(R.dimen.signature_bg_border_margin);
    /**
     * Stroke width and color of the ring. Both are rewritten by updateDrawables and only copied
     * into borderPaint at the start of onDraw.
     */
    private float borderWidth;
    private int borderColor;
    /**
     * Reused on every draw and reset before each use, so no scale from an earlier frame carries
     * over.
     */
    private final Matrix shaderMatrix;
    private final RectF bitmapRect;
    private final RectF viewRect;
    private final Paint bitmapPaint;
    private final Paint borderPaint;

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The starting values are the same ones updateDrawables uses for the unchosen state: the
        // normal border width and a transparent color.
        borderWidth = context.getResources().getDimensionPixelOffset(R.dimen.signature_bg_item_border);
        borderColor = ResourcesUtils.getColor(android.R.color.transparent);

        shaderMatrix = new Matrix();

        bitmapRect = new RectF();
        viewRect = new RectF();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }

    /**
     * Returns null for a null drawable. A BitmapDrawable returns its own bitmap. Any other
     * drawable is rendered at its intrinsic size into a new ARGB_8888 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // Fall back to the view size for each dimension the drawable does not define
            if (intrinsicWidth <= 0) {
                intrinsicWidth = this.getWidth();
            }
            if (intrinsicHeight <= 0) {
                intrinsicHeight = this.getHeight();
            }
            // A new bitmap is created on every call for non-bitmap drawables, and onDraw calls
            // this on each frame.
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must be set before draw so that the drawable fills the whole bitmap.
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public void updateDrawables() {
        if (isChosen()) {
            borderWidth = ResourcesUtils.getDimensionPixelOffset(R.dimen.signature_bg_item_border_selected);
            borderColor = COUIContextUtil.getAttrColor(this.getContext(), com.oplus.sauaar.R.attr.couiColorPrimary);
        } else {
            borderWidth = ResourcesUtils.getDimensionPixelOffset(R.dimen.signature_bg_item_border);
            borderColor = ResourcesUtils.getColor(android.R.color.transparent);
        }
        // Requests a redraw, because the new width and color only reach borderPaint in onDraw.
        invalidate();
    }

    public void drawBitmapInCircle(Bitmap bitmap, Canvas canvas, RectF bitmapRect, RectF viewRect) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shaderMatrix.reset();
        // FILL scales each axis on its own to map the bitmap onto the view rectangle, so the
        // aspect ratio is not kept. For example, a 200x100 bitmap in a 100x100 area is scaled by
        // 0.5 horizontally and 1 vertically.
        shaderMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(shaderMatrix);

        bitmapPaint.setShader(shader);

        // The image circle radius is half the rectangle's width, so a non-square area is sized by
        // its width. With a width of 100 and borderMargin 6, the radius is 44.
        canvas.drawCircle(viewRect.centerX(), viewRect.centerY(), viewRect.width() / 2 - borderMargin, bitmapPaint);

        // The stroke is centered on its path, so subtracting half the width keeps the ring inside
        // the rectangle. With a width of 100 and borderWidth 4, the radius is 48 and the stroke
        // covers 46 to 50.
        canvas.drawCircle(viewRect.centerX(), viewRect.centerY(), viewRect.width() / 2 - borderWidth / 2, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border state is pushed into the paint here, so changes to the fields show up on the
        // next draw.
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        Bitmap bitmap = drawableToBitmap(getDrawable());
        // When there is no drawable, nothing is painted, not even the border.
        if (bitmap != null) {
            bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Padding is subtracted so that the circles are centered in the content area, not in
            // the full view.
            viewRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            drawBitmapInCircle(bitmap, canvas, bitmapRect, viewRect);
        }
    }
}
