/*
 * Overlay view that edits the on-screen rectangle of one inline image. setImage copies the image's
 * rect, onDraw outlines it with four corner handles, and a touch either starts a system drag that
 * moves the image or picks a corner handle. A resize runs as a drag labelled CLIP_DATA_LABEL, so
 * onDragEvent receives location events that reshape mImageRect, and a drop or the drag's end
 * reports the result through ImageResizerCallback. Hiding the view drops its rectangles, so
 * setImage must be called again before the overlay is shown. A report of onImageResize(null, null)
 * means dismissal with no new size.
 */
package com.android.email.activity.composer.view;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.android.email.R;
import com.android.email.activity.composer.htmlspancontroller.Image;
import com.android.email.activity.composer.htmlspancontroller.ImageRectF;
import com.android.email.activity.composer.htmlspancontroller.ImageUtil;

public class ImageResizer extends View {
    private Paint mGuideLinePaint, mGuideLinePaintError;

    /**
     * Starts as a no-op callback so touch and drag handling can call it before setCallback;
     * passing null to setCallback, or calling clear, removes that default.
     */
    private ImageResizerCallback mImageResizerCallback = EmptyCallback.INSTANCE;
    public float IMAGE_MAX_WIDTH;
    public float IMAGE_MIN_WIDTH;
    /**
     * Height divided by width of the rect given to setImage; it stays -1 until then and is read
     * only by the right-corner resize cases to keep the aspect ratio.
     */
    private float IMAGE_RATIO_H_W = -1;
    /**
     * Field initializers run while IMAGE_MIN_WIDTH is still 0, so init assigns these two minimums
     * again after loading ImageUtil's limits.
     */
    private float IMAGE_WIDTH_MIN = IMAGE_MIN_WIDTH;
    private float IMAGE_HEIGHT_MIN = IMAGE_MIN_WIDTH;
    /**
     * Label of the clip started for a handle resize; ACTION_DROP compares against it to tell a
     * resize drop from a move drag, whose label is mInlineMoveDesc.
     */
    private String CLIP_DATA_LABEL = "inline-resize";
    private String mInlineMoveDesc;
    private Image mImageSpan = null;
    private ImageRectF mInitialRect = null;
    private ImageRectF mImageRect = null;
    /**
     * Index 0 is drawn for idle handles and index 1 for the pressed one; both are scaled to 20x20,
     * which is why handle positions subtract 10.
     */
    private Bitmap mImageExpander[] = new Bitmap[0x2];
    /**
     * Handle index 0 to 7 running clockwise from the top-left corner, or -1 when no handle is
     * held.
     */
    private int mPressedExpander = -1;
    /**
     * Set on ACTION_DRAG_STARTED; while it is true, a touch in mMoveRect no longer starts a move
     * drag. setImage and updateInitRect clear it.
     */
    private boolean mStartDrag = false;
    private ImageRectF mCopyRect = new ImageRectF();
    private ImageRectF mMoveRect = new ImageRectF();
    private Paint mButtonTextPaint = new Paint();
    private Paint mButtonAreaPaint = new Paint();
    private String mCopyString = new String();
    private float mCopyWidth = 0;
    private String mMoveString = new String();
    private float mMoveWidth = 0;

    public ImageResizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ImageResizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageResizer(Context context) {
        super(context);
        init(context);
    }

    public void setCallback(ImageResizerCallback callback) {
        mImageResizerCallback = callback;
    }

    private void init(Context context) {
        mGuideLinePaint = new Paint();
        mGuideLinePaint.setStyle(Style.STROKE);
        mGuideLinePaint.setColor(getResources().getColor(android.R.color.holo_blue_light));
        mGuideLinePaint.setStrokeWidth(2f);

        mGuideLinePaintError = new Paint(mGuideLinePaint);
        mGuideLinePaintError.setColor(getResources().getColor(android.R.color.holo_red_dark));

        IMAGE_MAX_WIDTH = ImageUtil.IMAGE_MAX_WIDTH;
        IMAGE_MIN_WIDTH = ImageUtil.IMAGE_MIN_WIDTH;
        IMAGE_WIDTH_MIN = IMAGE_MIN_WIDTH;
        IMAGE_HEIGHT_MIN = IMAGE_MIN_WIDTH;

        mButtonTextPaint.setAntiAlias(true);
        mButtonTextPaint.setColor(Color.WHITE);
        mButtonTextPaint.setTextSize(30);

        mButtonAreaPaint.setColor(getResources().getColor(android.R.color.holo_blue_light));
        mButtonAreaPaint.setStyle(Style.FILL);
        mButtonAreaPaint.setAlpha(180);

        mCopyString = getResources().getString(android.R.string.copy);
        mMoveString = getResources().getString(R.string.composer_attachments_move);
        mCopyWidth = mButtonTextPaint.measureText(mCopyString);
        mMoveWidth = mButtonTextPaint.measureText(mMoveString);

        // The handle drawables are cast to BitmapDrawable, so these resources must be bitmap
        // images; scaling them to 20x20 fixes the handle size the position math relies on.
        mImageExpander[0] = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.resize_handle_circle)).getBitmap(), 20, 20, true);
        mImageExpander[1] = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.resize_handle_circle_blue)).getBitmap(), 20, 20, true);
    }

    /**
     * Works on a copy of the span's rect, so the span itself is unchanged until the callback
     * applies a result; mInitialRect keeps the starting size for the ratio, the edge limits and
     * the drag shadow. Example: a 200x100 rect at (10,10) gives ratio 0.5 and, when both sides
     * reach IMAGE_MIN_WIDTH, a move area from (30,30) to (190,90).
     */
    public void setImage(Image image) {
        mImageSpan = image;
        mImageRect = new ImageRectF(mImageSpan.mImageRect);
        mInitialRect = new ImageRectF(mImageRect);
        IMAGE_RATIO_H_W = mInitialRect.mHeight / mInitialRect.mWidth;
        mStartDrag = false;
        float text_width = Math.max(mCopyWidth, mMoveWidth);
        // Box centred on the image's centre x, wide enough for the longer label plus 10 px on each
        // side, and spanning from 58 px to 4 px above centreY.
        mCopyRect.set(mInitialRect.centerX() - text_width / 2 - 10, mInitialRect.centerY() - 58, mInitialRect.centerX() + text_width / 2 + 10, mInitialRect.centerY() - 4);
        if (mInitialRect.width() < IMAGE_MIN_WIDTH || mInitialRect.height() < IMAGE_MIN_WIDTH)
            mMoveRect.set(mInitialRect);
        else
            mMoveRect.set(mInitialRect.left + 20, mInitialRect.top + 20, mInitialRect.right - 20, mInitialRect.bottom - 20);
    }

    /**
     * Maps a handle index to the left edge of its 20 px bitmap: indices 0, 6 and 7 sit on the left
     * side, 1 and 5 at the centre, and 2, 3 and 4 on the right. Any other index gives 0.
     */
    private float getExpanderPosX(int where) {
        float ret = 0;
        switch (where) {
            case 0:
            case 6:
            case 7:
                ret = mImageRect.left - 10;
                break;
            case 1:
            case 5:
                ret = mImageRect.centerX() - 10;
                break;
            case 2:
            case 3:
            case 4:
                ret = mImageRect.right - 10;
                break;
        }
        return ret;
    }

    /**
     * Same layout for y: 0, 1 and 2 lie along the top, 3 and 7 at mid-height, and 4, 5 and 6 along
     * the bottom. Together with getExpanderPosX, index 0 is top-left and the numbering runs
     * clockwise.
     */
    private float getExpanderPosY(int where) {
        float ret = 0;
        switch (where) {
            case 0:
            case 1:
            case 2:
                ret = mImageRect.top - 10;
                break;
            case 3:
            case 7:
                ret = mImageRect.centerY() - 10;
                break;
            case 4:
            case 5:
            case 6:
                ret = mImageRect.bottom - 10;
                break;
        }
        return ret;
    }

    /**
     * Update mInitialRect when the position of mImageSpan changed out of
     * ImageResizer while the size is unchanged.
     */
    private void updateInitRect() {
        // Runs on every onDraw. If the size already differs from the initial rect, the outside
        // move is ignored so the in-progress size is kept; otherwise both rects shift and the move
        // and copy areas are rebuilt as in setImage.
        if (mImageSpan.mImageRect.left != mImageRect.left
                || mImageSpan.mImageRect.top != mImageRect.top) {
            if (mImageRect.width() == mInitialRect.width()
                    && mImageRect.height() == mInitialRect.height()) {
                mImageRect.offsetTo(mImageSpan.mImageRect.left, mImageSpan.mImageRect.top);
                mInitialRect.offsetTo(mImageSpan.mImageRect.left, mImageSpan.mImageRect.top);
                mStartDrag = false;
                float text_width = Math.max(mCopyWidth, mMoveWidth);
                mCopyRect.set(mInitialRect.centerX() - text_width / 2 - 10, mInitialRect.centerY() - 58, mInitialRect.centerX() + text_width / 2 + 10, mInitialRect.centerY() - 4);
                if (mInitialRect.width() < IMAGE_MIN_WIDTH || mInitialRect.height() < IMAGE_MIN_WIDTH)
                    mMoveRect.set(mInitialRect);
                else
                    mMoveRect.set(mInitialRect.left + 20, mInitialRect.top + 20, mInitialRect.right - 20, mInitialRect.bottom - 20);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding clears the rects and the held handle, so a later show without setImage finds
        // mImageRect null and hides the view again at once.
        if (visibility == View.VISIBLE) {
            if (mImageRect == null) setVisibility(View.GONE);
        } else {
            mImageRect = null;
            mInitialRect = null;
            mPressedExpander = -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (mImageRect != null) {
            // Resyncing before drawing makes the outline follow an image moved by the editor.
            updateInitRect();
            canvas.drawRect(mImageRect, mGuideLinePaint);
            // Only the even indices are drawn, which are the four corners; the held one uses the
            // second bitmap.
            for (int i = 0 ; i < 8 ; i += 2) {
                if (mPressedExpander == i) canvas.drawBitmap(mImageExpander[1], getExpanderPosX(i), getExpanderPosY(i), null);
                else canvas.drawBitmap(mImageExpander[0], getExpanderPosX(i), getExpanderPosY(i), null);
            }
        }
        canvas.restore();
        super.onDraw(canvas);
    }

    public void setMoveDescription(String desc) {
        mInlineMoveDesc = desc;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (mImageRect != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float mTouchX = event.getX();
                float mTouchY = event.getY();
                // A touch in the move area starts a drag of the image itself, unless a drag has
                // already started. The clip text is the image tag, the shadow is the image
                // drawable at its initial size held at its centre, and the local state is the
                // callback's position. The overlay then reports dismissal and hides.
                if (!mStartDrag && mMoveRect.contains(mTouchX, mTouchY)) {
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                    ClipData mDragData = ClipData.newPlainText(mInlineMoveDesc, new SpannableString(mImageSpan.getImageTag()));
                    startDrag(mDragData, new View.DragShadowBuilder() {
                        @Override
                        public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint) {
                            shadowSize.set((int) mInitialRect.width(), (int) mInitialRect.height());
                            shadowTouchPoint.set((int) (mInitialRect.centerX() - mInitialRect.left), (int) (mInitialRect.centerY() - mInitialRect.top));
                        }

                        @Override
                        public void onDrawShadow(Canvas canvas) {
                            mImageSpan.getDrawable().draw(canvas);
                        }
                    }, mImageResizerCallback.getImagePosition(mImageSpan), 0);
                    mImageResizerCallback.onImageResize(null, null);
                    setVisibility(View.GONE);
                    return true;
                }
                // Otherwise the handles are hit-tested with a 30 px tolerance: columns left,
                // centre and right are tested in that order, the first match winning, and only the
                // corners set an index. Example: with left 100 and top 50, a touch at (120,70) is
                // within 30 of both, so handle 0 is held.
                mPressedExpander = -1;
                if (mImageRect.left - 30 <= mTouchX && mTouchX <= mImageRect.left + 30) {
                    if (mImageRect.top - 30 <= mTouchY && mTouchY <= mImageRect.top + 30) mPressedExpander = 0;
                    else if (mImageRect.centerY() - 30 <= mTouchY && mTouchY <= mImageRect.centerY() + 30) ;
                    else if (mImageRect.bottom - 30 <= mTouchY && mTouchY <= mImageRect.bottom + 30) mPressedExpander = 6;
                } else if (mImageRect.centerX() - 30 <= mTouchX && mTouchX <= mImageRect.centerX() + 30) {
                    if (mImageRect.top - 30 <= mTouchY && mTouchY <= mImageRect.top + 30) ;
                    else if (mImageRect.bottom - 30 <= mTouchY && mTouchY <= mImageRect.bottom + 30) ;
                } else if (mImageRect.right - 30 <= mTouchX && mTouchX <= mImageRect.right + 30) {
                    if (mImageRect.top - 30 <= mTouchY && mTouchY <= mImageRect.top + 30) mPressedExpander = 2;
                    else if (mImageRect.centerY() - 30 <= mTouchY && mTouchY <= mImageRect.centerY() + 30) ;
                    else if (mImageRect.bottom - 30 <= mTouchY && mTouchY <= mImageRect.bottom + 30) mPressedExpander = 4;
                }
                // A held corner starts a drag with an empty shadow and the resize label; the
                // resize itself then happens in onDragEvent as location events arrive.
                if (mPressedExpander != -1) {
                    ClipData mDragData = ClipData.newPlainText(CLIP_DATA_LABEL, "");
                    startDrag(mDragData, new View.DragShadowBuilder(), null, 0);
                }
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP && mPressedExpander == -1) {
                float mTouchX = event.getX();
                float mTouchY = event.getY();
                if (mTouchX < mImageRect.left - 30 || mImageRect.right + 30 < mTouchX ||
                        mTouchY < mImageRect.top - 30 || mImageRect.bottom + 30 < mTouchY) {
                    mImageResizerCallback.onImageResize(null, null);
                    setVisibility(View.GONE);
                }
            }
            // Every event is consumed while an image is set; with no image, returning false lets
            // the touch reach views below.
            return true;
        }
        return ret;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        boolean ret = true;
        // Marks that a drag is running, which blocks a new move drag until setImage or
        // updateInitRect resets the flag.
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) mStartDrag = true;
        else if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            if (mPressedExpander != -1) {
                float mTouchX = event.getX();
                float mTouchY = event.getY();
                int orientation = getResources().getConfiguration().orientation;
                // In portrait, x is capped at ImageUtil.COMPOSER_MAX_X_POSITION, which bounds how
                // far a right edge can be pulled.
                if (orientation == Configuration.ORIENTATION_PORTRAIT && mTouchX > ImageUtil.COMPOSER_MAX_X_POSITION)
                    mTouchX = ImageUtil.COMPOSER_MAX_X_POSITION;
                switch (mPressedExpander) {
                    // Top-left: left follows the finger and top moves by the same fraction of the
                    // height, keeping the current aspect. Example: left 100, width 200, height 100
                    // and touch x 80 give a ratio of 0.1, a new width of 220 and top raised by 10.
                    // The result is a 220x110 rect, if 220 lies strictly between the min and max
                    // widths.
                    case 0:
                    {
                        float delta_ratio_1 = (mImageRect.left - mTouchX) / mImageRect.width();
                        float tmp_width = mImageRect.width() - (mTouchX - mImageRect.left);
                        if (tmp_width < IMAGE_MAX_WIDTH && tmp_width > IMAGE_MIN_WIDTH) {
                            float delta_height = mImageRect.height() * delta_ratio_1;
                            mImageRect.top -= delta_height;
                            mImageRect.left = mTouchX;
                        }
                        break;
                    }
                    // Edge handles move one side only, and stop where the opposite side of the
                    // initial rect would leave less than the minimum size.
                    case 1:
                        if (mTouchY <= mInitialRect.bottom - IMAGE_HEIGHT_MIN)
                            mImageRect.top = mTouchY;
                        break;
                    // Top-right: the width change times the initial height-to-width ratio comes
                    // off the top. Example: with ratio 0.5 and right at 300, a touch at x 340
                    // widens the rect by 40 and raises the top by 20.
                    case 2:
                    {
                        float tmp_width = mImageRect.width() - (mImageRect.right - mTouchX);
                        if (tmp_width < IMAGE_MAX_WIDTH && tmp_width > IMAGE_MIN_WIDTH) {
                            float delta_height = (mTouchX - mImageRect.right) * IMAGE_RATIO_H_W;
                            mImageRect.top -= delta_height;
                            mImageRect.right = mTouchX;
                        }
                        break;
                    }
                    case 3:
                        if (mInitialRect.left + IMAGE_WIDTH_MIN <= mTouchX)
                            mImageRect.right = mTouchX;
                        break;
                    // Bottom-right: same as top-right, but the height change is added to the
                    // bottom so the top stays put.
                    case 4:
                    {
                        float tmp_width = mImageRect.width() - (mImageRect.right - mTouchX);
                        if (tmp_width < IMAGE_MAX_WIDTH && tmp_width > IMAGE_MIN_WIDTH) {
                            float delta_height = (mTouchX - mImageRect.right) * IMAGE_RATIO_H_W;
                            mImageRect.bottom += delta_height;
                            mImageRect.right = mTouchX;
                        }
                        break;
                    }
                    case 5:
                        if (mInitialRect.top + IMAGE_HEIGHT_MIN <= mTouchY)
                            mImageRect.bottom = mTouchY;
                        break;
                    // Bottom-left: same as top-left, with the height change added to the bottom
                    // instead.
                    case 6:
                    {
                        float delta_ratio_1 = (mImageRect.left - mTouchX) / mImageRect.width();
                        float tmp_width = mImageRect.width() - (mTouchX - mImageRect.left);
                        if (tmp_width < IMAGE_MAX_WIDTH && tmp_width > IMAGE_MIN_WIDTH) {
                            float delta_height = mImageRect.height() * delta_ratio_1;
                            mImageRect.bottom += delta_height;
                            mImageRect.left = mTouchX;
                        }
                        break;
                    }
                    case 7:
                        if (mTouchX <= mInitialRect.right - IMAGE_WIDTH_MIN)
                            mImageRect.left = mTouchX;
                        break;
                }
                invalidate();
            }
        } else if (event.getAction() == DragEvent.ACTION_DROP) {
            // Only a drop carrying the resize label commits, passing the span and the new rect to
            // the callback and hiding the overlay. Other drops, such as a move drag, go to the
            // default View handling, whose result is returned.
            if (event.getClipDescription() != null && event.getClipDescription().getLabel() != null && event.getClipDescription().getLabel().equals(CLIP_DATA_LABEL)) {
                if (mImageRect != null) {
                    mImageResizerCallback.onImageResize(mImageSpan, mImageRect);
                    setVisibility(View.GONE);
                }
            } else ret = super.onDragEvent(event);
        } else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) ;
        else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED && getVisibility() != View.GONE) {
            if (event.getResult()) mImageResizerCallback.onImageResize(null, null);
            else mImageResizerCallback.onImageResize(mImageSpan, mImageRect);
            setVisibility(View.GONE);
        }
        return ret;
    }

    /**
     * Releases what the view holds: the callback becomes null, the span is cleared and both handle
     * bitmaps are recycled. After this, the view cannot draw handles or report to a callback.
     */
    public void clear() {
        mImageResizerCallback = null;
        if (mImageSpan != null) mImageSpan.clear();
        for (Bitmap bt: mImageExpander) bt.recycle();
        mImageExpander = null;
        mContext = null;
    }

    /**
     * onImageResize receives the span and its new rect after a resize, or two nulls when the
     * overlay is dismissed or a move drag starts. getImagePosition supplies the local state
     * carried by a move drag.
     */
    public interface ImageResizerCallback {
        public void onImageResize(Image span, ImageRectF r);
        public Point getImagePosition(Image span);
    }

    /**
     * No-op implementation used until setCallback; the position it returns is a new Point at the
     * origin.
     */
    private static final class EmptyCallback implements ImageResizerCallback {
        public static final ImageResizerCallback INSTANCE = new EmptyCallback();
        @Override
        public void onImageResize(Image image_span, ImageRectF r) {}
        @Override
        public Point getImagePosition(Image span) {
            return new Point();
        }
    }
}
