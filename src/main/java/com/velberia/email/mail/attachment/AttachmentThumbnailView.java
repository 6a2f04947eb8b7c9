/*
 * An image view for attachment thumbnails that draws a state icon over its image and then trims
 * the view to a Material shape. The shape path is rebuilt from the ShapeAppearanceModel whenever
 * the size or the model changes, and the same padded bounds feed the view's outline.
 * setAttachmentState drives the icon: a changed state invalidates the view, and only on that draw
 * do the icon helpers recompute bounds and drawMatrix, which later draws reuse. onDraw paints the
 * mask last with a DST_OUT paint, inside the hardware layer the view holds while attached.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;
import com.google.android.material.shape.Shapeable;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.android.email.R;

public class AttachmentThumbnailView extends AppCompatImageView implements Shapeable {

    private final ShapeAppearancePathProvider pathProvider = new ShapeAppearancePathProvider();
    private final Path shapePath = new Path();
    /**
     * Opaque, anti-aliased and DST_OUT, so wherever clipPath is painted it erases what is already
     * drawn instead of adding color.
     */
    final private Paint maskPaint;
    final private RectF contentBounds;
    final private RectF clipBounds;

    private ShapeAppearanceModel shapeAppearance;
    @NonNull
    private final MaterialShapeDrawable shapeDrawable;

    /**
     * The shape path plus a rectangle over the whole view, rebuilt in updateShapePath.
     */
    private Path clipPath;
    private Drawable attachmentDrawable;
    private Drawable downloadIcon;
    private int iconSize = -1;
    private int iconHeight = -1;
    private int iconInset = -1;

    /**
     * Shared by both icons; null means draw at the drawable's own bounds. It keeps its last value
     * between draws.
     */
    private Matrix drawMatrix;

    /**
     * Stays -1 until setAttachmentState is called, so no icon is drawn before then.
     */
    private int attachmentState = -1;
    /**
     * True only after setAttachmentState changed the state; the bounds helpers do nothing while it
     * is false.
     */
    private boolean stateChanged = false;

    public AttachmentThumbnailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        // The context is wrapped with any Material theme overlay, and getContext() is read back so
        // the attributes below resolve against the wrapped theme.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyle, 0), attrs, defStyle);
        context = getContext();
        debugLog("ATV init");

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        contentBounds = new RectF();
        clipBounds = new RectF();
        clipPath = new Path();

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AttachmentThumbnailView,
                defStyle, 0);
        attachmentDrawable = ta.getDrawable(4);
        downloadIcon = ta.getDrawable(0);
        // -1 stays as the unset marker when an attribute is absent; setDownloadIconBounds checks
        // for it.
        iconSize = ta.getDimensionPixelSize(3, iconSize);
        iconHeight = ta.getDimensionPixelSize(1, iconHeight);
        iconInset = ta.getDimensionPixelSize(2, iconInset);
        ta.recycle();

        shapeAppearance = ShapeAppearanceModel.builder(context, attrs, defStyle, 0).build();
        shapeDrawable = new MaterialShapeDrawable(shapeAppearance);

        setOutlineProvider(new ThumbnailOutlineProvider());
        refreshState();
    }

    private void drawWithMatrix(Drawable d, Canvas canvas) {
        if (d == null) return;
        if (drawMatrix == null) {
            d.draw(canvas);
            return;
        }
        // restoreToCount undoes the concat, so the matrix never reaches the mask drawn afterwards.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.concat(drawMatrix);
        d.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    // State 0 shows the download icon; states 1 and 2 show the attachment icon.
    private void drawStateIcon(Canvas canvas) {
        switch (attachmentState) {
            case 0:
                setDownloadIconBounds(downloadIcon);
                drawWithMatrix(downloadIcon, canvas);
                return;
            case 1:
            case 2:
                applyScaleType(attachmentDrawable, ImageView.ScaleType.FIT_XY);
                drawWithMatrix(attachmentDrawable, canvas);
                return;
        }
    }

    private void applyScaleType(Drawable d, ScaleType scaleType) {
        if (d == null || scaleType == null) return;
        if (!stateChanged) return;

        final Matrix matrix = new Matrix();
        final int dWidth = d.getIntrinsicWidth();
        final int dHeight = d.getIntrinsicHeight();
        final int vWidth = getWidth();
        final int vHeight = getHeight();
        boolean fits = (dWidth < 0 || vWidth == dWidth) && (dHeight < 0 || vHeight == dHeight);

        // FIT_XY, the only type this class passes, and drawables without an intrinsic size both go
        // to the else branch, which stretches the drawable over the whole view with no matrix.
        if (dWidth > 0 && dHeight > 0 && ScaleType.FIT_XY != scaleType) {
            d.setBounds(0, 0, dWidth, dHeight);

            if (ScaleType.MATRIX == scaleType) {
                if (matrix.isIdentity()) {
                    drawMatrix = null;
                } else {
                    drawMatrix = matrix;
                }
            } else if (fits) {
                drawMatrix = null;
            } else if (ScaleType.CENTER == scaleType) {
                drawMatrix = matrix;
                matrix.setTranslate(Math.round((vWidth - dWidth) * 0.5f),
                        Math.round((vHeight - dHeight) * 0.5f));
            } else if (ScaleType.CENTER_CROP == scaleType) {
                drawMatrix = matrix;
                float scale;
                float dx = 0, dy = 0;
                // Example: a 100x50 drawable in a 200x200 view gives 20000 > 10000, so scale =
                // 200/50 = 4 and dx = (200 - 400)/2 = -100, cropping the sides.
                if (dWidth * vHeight > vWidth * dHeight) {
                    scale = (float) vHeight / (float) dHeight;
                    dx = (vWidth - dWidth * scale) * 0.5f;
                } else {
                    scale = (float) vWidth / (float) dWidth;
                    dy = (vHeight - dHeight * scale) * 0.5f;
                }
                matrix.setScale(scale, scale);
                drawMatrix.postTranslate(Math.round(dx), Math.round(dy));
            } else if (ScaleType.CENTER_INSIDE == scaleType) {
                drawMatrix = matrix;
                float scale, dx, dy;
                if (dWidth <= vWidth && dHeight <= vHeight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vWidth / (float) dWidth, (float) vHeight / (float) dHeight);
                }
                // Example: a 400x100 drawable in a 200x200 view gives scale 0.5, dx = 0 and dy =
                // (int)(75 + 0.5) = 75, centring it vertically.
                dx = (int) ((vWidth - dWidth * scale) * 0.5f + 0.5f);
                dy = (int) ((vHeight - dHeight * scale) * 0.5f + 0.5f);
                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate(dx, dy);
            }
        } else {
            d.setBounds(0, 0, vWidth, vHeight);
            drawMatrix = null;
        }
    }

    /**
     * Debug logging hook; currently does nothing.
     */
    private void debugLog(String text) {
    }

    private void refreshState() {
    }

    private void updateShapePath(int width, int height) {
        // Padding shrinks the bounds the shape is fitted to; the outline provider reads
        // contentBounds too, so the outline matches this area.
        contentBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        pathProvider.calculatePath(shapeAppearance, 1.0f, contentBounds, shapePath);

        // rewind clears the old shape before it is added again, so a resize does not leave a
        // second copy in the path.
        clipPath.rewind();
        clipPath.addPath(shapePath);
        clipBounds.set(0, 0, width, height);
        clipPath.addRect(clipBounds, Path.Direction.CCW);
    }

    private void setDownloadIconBounds(Drawable d) {
        if (d == null) return;
        if (!stateChanged) return;

        // Both attributes must be set; iconHeight is only checked here and does not size the icon.
        if (iconSize != -1
                && iconHeight != -1) {
            final int vWidth = getWidth();
            // Anchors the icon at the top right. A 120 px view with a 40 px icon shifts it 80 px
            // right, and an 8 px inset makes its bounds 32x32.
            if (vWidth > iconSize) {
                drawMatrix = new Matrix();
                drawMatrix.postTranslate(vWidth - iconSize, 0);
            }
            // The icon is square, with its side reduced by the inset; an unset inset counts as 0.
            final int inset = iconInset == -1 ? 0 : iconInset;
            d.setBounds(0, 0, iconSize - inset, iconSize - inset);
        } else {
            applyScaleType(d, ScaleType.FIT_XY);
        }
    }

    @NonNull
    @Override
    public ShapeAppearanceModel getShapeAppearanceModel() {
        return shapeAppearance;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A hardware layer gives the DST_OUT mask an offscreen buffer, so it erases only this
        // view's pixels instead of exposing the window below.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropped on detach so the layer is released while the view is off screen.
        setLayerType(LAYER_TYPE_NONE, null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        debugLog("ATV draw");
        // The image is drawn first, then the icon, then the mask, so the mask trims the icon as
        // well as the image.
        super.onDraw(canvas);
        drawStateIcon(canvas);
        // Remove any background parts that shouldn't be showing.
        canvas.drawPath(clipPath, maskPaint);
        refreshState();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateShapePath(width, height);
    }

    /**
     * Sets this AttachmentThumbnailView state to the given attachment state and redraws the view
     * when the state changed. Should be called on the main thread.
     *
     * @param state The attachment state to be set.
     */
    @MainThread
    public void setAttachmentState(int state) {
        // Computed before the assignment. Setting the same state again clears stateChanged, so the
        // next draw reuses the existing icon bounds.
        stateChanged = attachmentState != state;
        attachmentState = state;
        if (stateChanged) {
            invalidate();
        }
    }

    /**
     * Sets the ShapeAppearanceModel which defines the shape of the image.
     */
    @Override
    public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        shapeAppearance = shapeAppearanceModel;
        shapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        // Uses the current size, which is 0 by 0 before layout; onSizeChanged rebuilds the path
        // once a real size arrives.
        updateShapePath(getWidth(), getHeight());
        invalidate();
    }

    /**
     * An inner class that reads the outer view's contentBounds and shapeDrawable, so the outline
     * follows the padded shape computed in updateShapePath.
     */
    class ThumbnailOutlineProvider extends ViewOutlineProvider {
        private final Rect outlineBounds = new Rect();

        @Override
        public void getOutline(View view, Outline outline) {
            if (shapeAppearance == null) {
                return;
            }

            // Rounds the float bounds to whole pixels for the drawable's integer bounds.
            contentBounds.round(outlineBounds);
            shapeDrawable.setBounds(outlineBounds);
            shapeDrawable.getOutline(outline);
        }
    }
}
