/*
 * Overlays a movable, resizable signature bitmap on a container area and keeps it inside that
 * area, less an edge margin. setLastImagePath decodes the bitmap. loadImage then places it, either
 * restored from a StoreData or at scale 0.125 and centred. A touch-down picks a corner handle, the
 * frame body or nothing. Later moves either resize through applyScale and the clamp helpers or
 * translate through clampOffset, and those helpers hand their results back in deltaX and deltaY.
 * Moves, resizes, loads and zooms keep imageRect and imageMatrix in step and then call
 * updateFrame; the top-right handle deletes the view instead.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.email.R;
import store.StoreData;
import logging.Logger2;
import bitmap.BitmapUtils;

/**
 * 拖动和移动手签视图
 */
public class SignatureDragView extends View {

    /**
     * Static, so every instance shares it; init sets it from a dimension resource, and it is both
     * the drawn handle size and the touch radius.
     */
    private static float handleRadius; //控制手柄半径
    private Bitmap originBitmap; //源图片
    /**
     * The file whose decoded width sets fitRatio in getActuallyImageRect; the signature bitmap
     * itself comes from lastImagePath.
     */
    private String imagePath; //当前图片
    private String lastImagePath; //上一次图片
    private Bitmap deleteIcon;
    private int activeHandle = -1; //当前活动的控制手柄
    /**
     * Screen coordinates of the previous event; each move is applied as the difference from these.
     */
    private float lastRawX = 0; //最后一次滑动时的X坐标
    private float lastRawY = 0; //最后一次滑动时的Y坐标
    /**
     * Written by applyScale and clampOffset and read by their callers right after the call, to
     * shift imageRect and the matrix.
     */
    private float deltaX = 0;
    private float deltaY = 0;
    /**
     * Relative to baseScale; the resize paths and loadImage build the matrix from scale *
     * baseScale.
     */
    private float scale = 0.125F; //缩放比例
    /**
     * Outer zoom factor, set by zoom and restored by loadImage; it also scales the 0.1 to 0.325
     * limits in applyScale.
     */
    private float baseScale = 1.0F; //基础缩放比例
    /**
     * Container width divided by the pixel width of the file at imagePath, set by computeFitRatio.
     */
    private float fitRatio = 1.0F;
    private boolean frameHidden; //是否隐藏边框
    /**
     * The signature's drawn area in view coordinates, matching the bitmap mapped through
     * imageMatrix.
     */
    private RectF imageRect = new RectF(); //当前图片矩形区域
    /**
     * imageRect grown by strokeWidth on each side; handles sit on its corners and touch tests use
     * it.
     */
    private RectF frameRect = new RectF(); //边框矩形范围
    /**
     * Area the signature must stay within, less edgeMargin; init sets it to the display size until
     * a container rect arrives.
     */
    private RectF boundsRect = new RectF(); //约束范围矩形
    private RectF handleDrawRect = new RectF(); //删除按钮矩形

    /**
     * 辅助运算用的临时对象
     */
    private RectF mappedImageRect = new RectF();
    /**
     * Returned by clampPosition and overwritten on each call, so callers read it before calling
     * again.
     */
    private PointF clampedPoint = new PointF();

    private static float strokeWidth; //边框画笔大小
    /**
     * Set to strokeWidth + handleRadius + 2, so a handle circle centred on a frame corner stays
     * inside boundsRect.
     */
    private static float edgeMargin;
    private Matrix imageMatrix = new Matrix();
    private Paint bitmapPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint handlePaint = new Paint();
    private GestureDetector gestureDetector;

    /**
     * Called only after the delete handle has set the view GONE.
     */
    private onDeleteListener deleteListener;

    public SignatureDragView(Context context) {
        super(context);
        init();
    }

    /**
     * 根据触摸点坐标选择控制点
     */
    private void pickHandle(float x, float y) {
        // Corners are tested top-left, top-right, bottom-left, bottom-right, so when a small frame
        // makes circles overlap the first match wins.
        RectF frame = frameRect;
        if (distance(x, y, frame.left, frame.top) < handleRadius) {
            activeHandle = 0x11;
            return;
        }
        // The top-right corner reacts only while the frame is shown, and it deletes at touch-down
        // rather than starting a drag.
        if (!frameHidden && distance(x, y, frame.right, frame.top) < handleRadius) {
            activeHandle = 0x12;
            deleteView();
            return;
        }
        if (distance(x, y, frame.left, frame.bottom) < handleRadius) {
            activeHandle = 0x13;
            return;
        }
        if (distance(x, y, frame.right, frame.bottom) < handleRadius) {
            activeHandle = 0x14;
            return;
        }
        // Outside the frame and all handles, -1 tells onTouchEvent to decline the gesture.
        if (x < frame.left || x > frame.right || y < frame.top || y > frame.bottom) {
            activeHandle = -1;
            return;
        }
        // A touch inside the frame shows it again and selects 0x15, which dragHandle treats as a
        // move.
        frameHidden = false;
        activeHandle = 0x15;
    }

    private void computeFitRatio(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Only bounds are decoded, so no pixels load; a 1080-wide container over a 2160-pixel file
        // gives 0.5.
        fitRatio = boundsRect.width() / options.outWidth;
    }

    /**
     * 按比例缩放和拉伸图片
     *
     * @param dx 传入(水平方向的缩放值)
     * @param dy 传入(垂直方向的缩放值)
     */
    private void applyScale(float dx, float dy) {
        //水平与垂直方向相反时不处理
        if (dx * dy < 0) {
            return;
        }
        float resultX = dx;
        float resultY = dy;
        // Each corner clamps only the two edges it moves; callers negate dx and dy for left and
        // top handles, so positive always means growth here.
        switch (this.activeHandle) {
            case 0x11:
                resultX = clampLeft(dx);
                resultY = clampTop(dy);
                break;
            case 0x12:
                resultX = clampRight(dx);
                resultY = clampTop(dy);
                break;
            case 0x13:
                resultX = clampLeft(dx);
                resultY = clampBottom(dy);
                break;
            case 0x14:
                resultX = clampRight(dx);
                resultY = clampBottom(dy);
                break;
            default:
                break;
        }
        // Example: an 800x400 bitmap shown at 100x50, dragged 20 right and 10 down on the
        // bottom-right handle, gives 120x60.
        float newWidth = resultX + imageRect.width();
        float newHeight = resultY + imageRect.height();
        // The smaller ratio keeps the aspect ratio; in the example both are 0.15.
        scale = Math.min(newWidth / originBitmap.getWidth(), newHeight / originBitmap.getHeight());
        // Limits are 0.1 to 0.325 of baseScale; with baseScale 1 the example's 0.15 passes
        // unchanged.
        if (scale > baseScale * 0.325F) {
            scale = baseScale * 0.325F;
        } else if (scale < baseScale * 0.1F) {
            scale = baseScale * 0.1F;
        }
        // Unanchored scale used only to measure the new size; callers rebuild the positioned
        // matrix through updateMatrix.
        imageMatrix.setScale(scale, scale);
        mappedImageRect.set(0.0F, 0.0F, originBitmap.getWidth(), originBitmap.getHeight());
        imageMatrix.mapRect(mappedImageRect);
        // The growth actually applied after clamping, 20 and 10 in the example, which callers add
        // to the moving edges.
        deltaX = mappedImageRect.width() - imageRect.width();
        deltaY = mappedImageRect.height() - imageRect.height();
        // Stored relative to baseScale, so callers multiply it back before updateMatrix.
        scale /= baseScale;
    }

    /**
     * 底部限制（避免向下超出边界）
     */
    private float clampBottom(float offset) {
        float bottom = imageRect.bottom;
        // Caps growth so the bottom edge stops at the inner bound; a negative offset, which
        // shrinks, passes unchanged.
        if (offset + bottom > boundsRect.bottom - edgeMargin) {
            offset = boundsRect.bottom - edgeMargin - bottom;
        }
        return offset;
    }

    /**
     * 左侧限制（避免向左超出边界）
     */
    private float clampLeft(float offset) {
        // The room between the image's left edge and the inner bound; offset is leftward growth,
        // so it is returned when it fits and cut to that room otherwise. Bounds left 0, margin 30
        // and image left 50 allow at most 20.
        if (offset <= imageRect.left - (edgeMargin + boundsRect.left)) {
            return offset;
        }
        return imageRect.left - (edgeMargin + boundsRect.left);
    }

    /**
     * 右侧限制（避免向右超出边界）
     */
    private float clampRight(float offset) {
        float right = imageRect.right;
        // Mirror of clampBottom for the right edge.
        if (offset + right > boundsRect.right - edgeMargin) {
            offset = boundsRect.right - edgeMargin - right;
        }
        return offset;
    }

    /**
     * 顶部限制（避免向上超出边界）
     */
    private float clampTop(float offset) {
        // Same rule as clampLeft, applied to the top edge.
        if (offset <= imageRect.top - (edgeMargin + boundsRect.top)) {
            return offset;
        }
        return imageRect.top - (edgeMargin + boundsRect.top);
    }

    /**
     * 将平移量限制在边界内
     *
     * @param rect 目标矩形
     * @param dx 传入(水平方向的移动值)
     * @param dy 传入(垂直方向的移动值)
     */
    private void clampOffset(RectF rect, float dx, float dy) {
        // Starts from the requested move and replaces an axis only when it would cross the margin,
        // so the other axis still moves; bounds left 0, margin 30, rect left 40 and dx -20 give
        // deltaX -10.
        deltaX = dx;
        deltaY = dy;

        //判断是否超出左边或右边边界
        if (rect.left + dx < boundsRect.left + edgeMargin) {
            deltaX = boundsRect.left + edgeMargin - rect.left;
        } else if (rect.right + dx > boundsRect.right - edgeMargin) {
            deltaX = boundsRect.right - edgeMargin - rect.right;
        }

        //判断是否超出上边或下边边界
        if (rect.top + dy < boundsRect.top + edgeMargin) {
            deltaY = boundsRect.top + edgeMargin - rect.top;
        } else if (rect.bottom + dy > boundsRect.bottom - edgeMargin) {
            deltaY = boundsRect.bottom - edgeMargin - rect.bottom;
        }

    }

    /**
     * 约束位置在边界内
     */
    private PointF clampPosition(float x, float y, float width, float height) {
        // Left is checked before right, so an image wider than the inner area is pinned to the
        // left margin; the vertical axis likewise favours the top.
        float clampedX;
        if (x < boundsRect.left + edgeMargin) {
            clampedX = boundsRect.left + edgeMargin;
        } else {
            clampedX = x;
            if (x + width > boundsRect.right - edgeMargin) {
                clampedX = boundsRect.right - edgeMargin - width;
            }
        }

        float clampedY = y;
        if (y < boundsRect.top + edgeMargin) {
            clampedY = boundsRect.top + edgeMargin;
        } else if (y + height > boundsRect.bottom - edgeMargin) {
            clampedY = boundsRect.bottom - edgeMargin - height;
        }
        this.clampedPoint.set(clampedX, clampedY);
        return this.clampedPoint;
    }

    /**
     * 绘制控制手柄(圆点+删除按钮)
     */
    private void drawHandles(Canvas canvas) {
        /**
         * 右上角的删除按钮
         */
        this.handleDrawRect.set(this.frameRect.right - this.handleRadius,
                                this.frameRect.top - this.handleRadius,
                                this.frameRect.right + this.handleRadius,
                                this.frameRect.top + this.handleRadius);

        //左上角圆点
        canvas.drawCircle(this.frameRect.left, this.frameRect.top, this.handleRadius, this.handlePaint);

        //右上角删除按钮图标
        if (BitmapUtils.isValid(this.deleteIcon)) {
            // The icon fills a square of side 2 * handleRadius centred on the top-right corner,
            // the same spot whose touch circle deletes the view.
            canvas.drawBitmap(
                    this.deleteIcon,
                    null,
                    this.handleDrawRect,
                    this.bitmapPaint);
        }

        //左下角圆点
        canvas.drawCircle(this.frameRect.left, this.frameRect.bottom, this.handleRadius, this.handlePaint);

        //右下角圆点
        canvas.drawCircle(this.frameRect.right, this.frameRect.bottom, this.handleRadius, this.handlePaint);

        //左上手柄描边样式
        canvas.drawCircle(this.frameRect.left, this.frameRect.top, this.handleRadius, this.strokePaint);

        //左下手柄描边样式
        canvas.drawCircle(this.frameRect.left, this.frameRect.bottom, this.handleRadius, this.strokePaint);

        //右下手柄描边样式
        canvas.drawCircle(this.frameRect.right, this.frameRect.bottom, this.handleRadius, this.strokePaint);
    }

    private Double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2.0D) + Math.pow(y1 - y2, 2.0D));
    }

    /**
     * 移动图片
     */
    private void moveImage(float dx, float dy) {
        // imageRect and the matrix are shifted by the same clamped amount so they stay aligned.
        clampOffset(imageRect, dx, dy);
        imageRect.set(imageRect.left + deltaX, imageRect.top + deltaY, imageRect.right + deltaX, imageRect.bottom + deltaY);
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 拖动控制手柄
     */
    private void dragHandle(float dx, float dy) {
        // 0x12 has no case because pickHandle deletes on it; the frame is refreshed after every
        // case.
        switch (activeHandle) {
            case 0x11:
                resizeTopLeft(dx, dy);
                break;
            case 0x13:
                resizeBottomLeft(dx, dy);
                break;
            case 0x14:
                resizeBottomRight(dx, dy);
                break;
            case 0x15:
                moveImage(dx, dy);
        }
        updateFrame();
    }

    /** 缩放调整 */

    private void resizeBottomLeft(float dx, float dy) {
        // Dragging left, a negative dx, grows this corner, hence the sign flip; only the left and
        // bottom edges move.
        applyScale(0 - dx, dy);
        imageRect.set(imageRect.left + 0 - deltaX, imageRect.top, imageRect.right, imageRect.bottom + deltaY);
        updateMatrix(scale * baseScale);
    }

    private void resizeTopLeft(float dx, float dy) {
        // Negated so that dragging up or left, outward for this corner, counts as growth in
        // applyScale.
        dx = 0.0F - dx;
        dy = 0.0F - dy;
        applyScale(dx, dy);
        // Right and bottom stay fixed, so the opposite corner anchors the resize.
        imageRect.set(imageRect.left + 0 - deltaX, imageRect.top + 0 - deltaY, imageRect.right, imageRect.bottom);
        updateMatrix(scale * baseScale);
    }

    private void resizeBottomRight(float dx, float dy) {
        // No sign change is needed: right and down grow, and the top-left corner stays put.
        applyScale(dx, dy);
        imageRect.set(imageRect.left, imageRect.top,
                      imageRect.right + deltaX, imageRect.bottom + deltaY);
        updateMatrix(scale * baseScale);
    }

    private void deleteView() {
        // The view is hidden before the listener is told.
        setVisibility(View.GONE);
        onDeleteListener deleteListener = this.deleteListener;
        if (deleteListener != null) {
            deleteListener.onDelete(this);
        }
    }

    private void init() {
        Resources resources = getResources();
        strokeWidth = resources.getDimension(R.dimen.signature_drag_stroke_width);
        handleRadius = resources.getDimension(R.dimen.signature_drag_radius);
        edgeMargin = strokeWidth + handleRadius + 2;
        // The whole display is the default bound until loadImage or setContainerRect supplies a
        // container.
        boundsRect.right = resources.getDisplayMetrics().widthPixels;
        boundsRect.bottom = resources.getDisplayMetrics().heightPixels;
        strokePaint.setColor(resources.getColor(R.color.email_theme_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        handlePaint.setColor(resources.getColor(R.color.white));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        bitmapPaint.setAntiAlias(true);
        deleteIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_signature_delete_24);

        // A single tap shows a frame hidden by hideFrame again.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                frameHidden = false;
                invalidate();
                return true;
            }
        });
    }

    private void updateMatrix(float matrixScale) {
        // Scaling about (left, top) after translating by (left, top) maps bitmap point p to (left,
        // top) + s * p, so the scaled bitmap starts at imageRect's top-left.
        imageMatrix.setScale(matrixScale, matrixScale, imageRect.left, imageRect.top);
        imageMatrix.preTranslate(imageRect.left, imageRect.top);
    }

    private void updateFrame() {
        // Offset by the full stroke width so the border stroke lies outside the bitmap.
        frameRect.set(imageRect.left - strokeWidth, imageRect.top - strokeWidth,
                      imageRect.right + strokeWidth, imageRect.bottom + strokeWidth);
        invalidate();
    }

    /**
     * Gives the signature's position relative to the container's top-left, divided by fitRatio
     * into the pixel space of the file at imagePath; fitRatio 0.5 and an image 100 pixels from the
     * left bound give left 200.
     */
    public RectF getActuallyImageRect() {
        computeFitRatio(imagePath);
        float offsetX = imageRect.left - boundsRect.left;
        float offsetY = imageRect.top - boundsRect.top;
        return new RectF(
                offsetX / fitRatio,
                offsetY / fitRatio,
                (offsetX + imageRect.width()) / fitRatio,
                (offsetY + imageRect.height()) / fitRatio
        );
    }

    public String getLastImagePath() {
        return lastImagePath;
    }

    /**
     * Bundles the state loadImage restores, with scale still relative to baseScale.
     */
    public StoreData getStoreData() {
        return new StoreData(imageRect, scale, baseScale, frameHidden);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing draws until setLastImagePath has decoded a bitmap.
        if (!BitmapUtils.isValid(originBitmap)) {
            return;
        }
        canvas.drawBitmap(originBitmap, imageMatrix, bitmapPaint);
        // The frame and handles show only while enabled and not hidden.
        if (isEnabled() && !frameHidden) {
            canvas.drawRect(frameRect, strokePaint);
            drawHandles(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-finger gestures and a disabled view are declined, leaving them to the parent.
        if (event.getPointerCount() > 1 || !isEnabled()) {
            return false;
        }
        // Fed every event first so a tap can show the frame again.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Deltas use screen coordinates, while handle picking uses view-local ones because
                // frameRect is in view coordinates.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                pickHandle(event.getX(), event.getY());
                // A miss gives up the gesture and lets the parent intercept; a hit asks the parent
                // not to intercept so the drag keeps its events.
                if (activeHandle == -1) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                } else {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle == -1) {
                    return false;
                }
                // Applies the change since the previous event, then advances the anchor so no
                // distance is counted twice.
                dragHandle(event.getRawX() - lastRawX, event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
        }
        return true;
    }

    public void setLastImagePath(String imagePath) {
        // Decodes only when the path differs from the last one; a repeated path keeps the current
        // bitmap.
        if (lastImagePath == null || !lastImagePath.equals(imagePath)) {
            originBitmap = null;
            originBitmap = BitmapFactory.decodeFile(imagePath);
            lastImagePath = imagePath;
        }
    }

    public void setOnDeleteListener(onDeleteListener listener) {
        deleteListener = listener;
    }

    public void loadImage(String imagePath, StoreData data, RectF containerRect) {
        // A non-null containerRect replaces the bounds first so placement uses it; without a
        // bitmap only bounds and imagePath change.
        if (containerRect != null) {
            boundsRect.set(containerRect);
        }
        this.imagePath = imagePath;
        if (originBitmap == null) {
            Logger2.warn("PDFManager", "SignatureDragView originBitmap is null, lastImagePath:%s" + lastImagePath);
        } else {
            if (data != null) {
                this.scale = data.scale;
                this.baseScale = data.baseScale;
                this.frameHidden = data.hidden;
                this.imageRect.set(data.rect);
                float combinedScale = this.scale * this.baseScale;
                this.imageMatrix.setScale(combinedScale, combinedScale);
            } else {
                // Default placement at 0.125 of the bitmap, centred: 800x400 becomes 100x50, and
                // bounds 0,0,1080,1920 give top-left 490, 935 before clamping.
                this.scale = 0.125F;
                this.baseScale = 1.0F;
                this.frameHidden = false;
                this.imageMatrix.setScale(0.125F, 0.125F);
                this.mappedImageRect.set(0.0F, 0.0F, this.originBitmap.getWidth(), this.originBitmap.getHeight());
                this.imageMatrix.mapRect(this.mappedImageRect);
                float scaledWidth = this.mappedImageRect.width();
                float scaledHeight = this.mappedImageRect.height();
                float centerX = (this.boundsRect.width() - scaledWidth) / 2.0F + this.boundsRect.left;
                float centerY = (this.boundsRect.height() - scaledHeight) / 2.0F + this.boundsRect.top;
                this.clampPosition(centerX, centerY, scaledWidth, scaledHeight);
                this.imageRect.set(this.clampedPoint.x, this.clampedPoint.y, this.clampedPoint.x + scaledWidth, this.clampedPoint.y + scaledHeight);
            }

            // In both branches the scale is anchored at the origin, so translating by imageRect's
            // top-left lines the bitmap up with it.
            this.imageMatrix.postTranslate(this.imageRect.left, this.imageRect.top);
            this.updateFrame();
        }
    }

    public void setContainerRect(RectF rect) {
        if (rect == null) {
            return;
        }
        // The signature follows the container's top-left shift to keep its relative place; a
        // change in container size does not resize it.
        float deltaLeft = rect.left - boundsRect.left;
        float deltaTop = rect.top - boundsRect.top;

        boundsRect.set(rect);

        imageRect.set(imageRect.left + deltaLeft, imageRect.top + deltaTop,
                      imageRect.right + deltaLeft, imageRect.bottom + deltaTop);

        imageMatrix.postTranslate(deltaLeft, deltaTop);

        updateFrame();
    }

    /**
     * 容器大小改变
     */
    public void onContainerChanged(RectF rect) {
        if (!boundsRect.equals(rect)) {
            // Null data resets scale to 0.125 and re-centres the signature in the new container.
            loadImage(imagePath, null, rect);
        }
    }

    public void hideFrame() {
        frameHidden = true;
        invalidate();
    }

    /**
     * 以焦点为中心缩放图片
     */
    public void zoom(float factor, float newBaseScale, PointF focusPivot, RectF containerRect) {
        if (containerRect == null) {
            return;
        }
        baseScale = newBaseScale;
        // Scales the whole matrix, position included, then reads the x scale from the first value.
        imageMatrix.postScale(factor, factor);
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);

        //缩放比例过小时限制为最小值
        float currentScale = matrixValues[0];
        // The 0.1 floor applies only when the new base scale is above 1.
        if (currentScale < 0.1F && newBaseScale > 1.0F) {
            currentScale = 0.1F;
            imageMatrix.setScale(currentScale, currentScale);
        }

        mappedImageRect.set(0.0F, 0.0F, originBitmap.getWidth(), originBitmap.getHeight());
        imageMatrix.mapRect(mappedImageRect);
        // Scales the top-left about the focus point: focus x 500, left 400 and factor 2 give 300.
        float newLeft = focusPivot.x + (imageRect.left - focusPivot.x) * factor;
        float newTop = focusPivot.y + (imageRect.top - focusPivot.y) * factor;
        // Bounds are replaced before clamping so the position is checked against the new
        // container.
        boundsRect.set(containerRect);
        clampPosition(newLeft, newTop, mappedImageRect.width(), mappedImageRect.height());
        imageRect.set(clampedPoint.x, clampedPoint.y,
                      clampedPoint.x + mappedImageRect.width(), clampedPoint.y + mappedImageRect.height());
        // Same construction as updateMatrix, anchoring the bitmap at the clamped top-left.
        imageMatrix.setScale(currentScale, currentScale, imageRect.left, imageRect.top);
        imageMatrix.preTranslate(imageRect.left, imageRect.top);
        updateFrame();
    }

    public interface onDeleteListener {
        void onDelete(SignatureDragView view);
    }
}
