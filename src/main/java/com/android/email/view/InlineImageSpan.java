package com.android.email.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.android.email.R;

/**
 * A class which implements ImageSpan, additionally keeping track of the contentId, and supporting
 * an overlay. When the span is editable, the overlay draws a dashed border, a delete button in the
 * top right corner and a "tap to edit" label in the bottom left corner.
 *
 * The width of the overlay is the larger of the image width and the maximum width given.
 */
public class InlineImageSpan extends ImageSpan {
    /**
     * Static variables for tracking the padding, strokes, and colors for the overlay.
     */
    private static boolean sInit;
    /**
     * All sizes and the color are shared by every span. They are read once per process from the
     * Resources of the first span created, and later spans reuse them.
     */
    private static float sInkImagePadding;
    private static float sInkImageBorderPadding;
    private static float sInkImageTapToEditPaddingBottom;
    private static float sInkImageTapToEditPadding;
    private static float sInkImageBorderStrokeWidth;
    private static float sInkImageBorderStrokeInterval;
    private static int sBorderColor;
    private static float sInkCloseIconWidth;
    private static float sInkCloseIconHeight;

    public enum TapType {NONE, EDIT, DELETE}

    /**
     * Content ID for this image.
     */
    private String mContentId;
    /**
     * Our overlay
     */
    private Bitmap mTapToEditOverlay;
    /**
     * Copy of our tap to edit string, cached for better performance
     */
    private String mTapToEditString;
    /**
     * This is if we should display this as editable. If true, an overlay is drawn on top of
     * the image.
     */
    private boolean mIsEditable;
    /**
     * This rect is the delete rect on the overlay. It is relative to the top left of
     * the overlay, offsets are for if we want the draw position.
     */
    private RectF mDeleteRect;
    /**
     * The width the overlay should at least have; the overlay is as wide as the larger of
     * the image width and this value.
     */
    private int mMaxWidth;
    /**
     * This variable is to keep track if we are in "editing" mode.
     */
    private boolean mIsEditing;
    /**
     * The name this image is saved under.
     */
    private String mSavedId;

    public static void initStatic(Resources res) {
        // Mark that we have initialized our statics so we never do this again
        sInit = true;
        // Read in the dimensions and colors we use.
        sInkImagePadding = res.getDimension(R.dimen.ink_image_padding);
        sInkImageBorderPadding = res.getDimension(R.dimen.ink_image_bottom_border_padding);
        sInkImageTapToEditPaddingBottom =
                res.getDimension(R.dimen.ink_image_tap_to_edit_padding_bottom);
        sInkImageTapToEditPadding = res.getDimension(R.dimen.ink_image_tap_to_edit_padding);
        sInkImageBorderStrokeWidth = res.getDimension(R.dimen.ink_image_border_stroke_width);
        sInkImageBorderStrokeInterval = res.getDimension(R.dimen.ink_image_border_stroke_interval);
        sBorderColor = res.getColor(R.color.ink_image_border_color);
        sInkCloseIconWidth = res.getDimension(R.dimen.ink_image_close_ic_width);
        sInkCloseIconHeight = res.getDimension(R.dimen.ink_image_close_ic_height);
    }

    public InlineImageSpan(Context context, Bitmap b, String cid,
            boolean isEditable) {
        // Passing the bitmap's own width makes the overlay exactly as wide as the image.
        this(context, b.getWidth(), b, cid, isEditable);
    }

    public InlineImageSpan(Context context, int maxWidth, Bitmap b, String cid,
            boolean isEditable) {
        super(context, b, ImageSpan.ALIGN_BASELINE);

        // Setup the important variables for this class.
        mContentId = cid;
        mIsEditable = isEditable;

        // Read the string and dimensions upon creation.
        Resources res = context.getResources();

        // If we haven't initialized our statics, now is the time.
        if (!sInit) {
            initStatic(res);
        }

        // Load the string for our overlay.
        mTapToEditString = res.getString(R.string.ink_tap_to_edit);

        // If we are editable, we need to generate our overlay, and keep track of the max width
        // that we should have no matter what.
        if (mIsEditable) {
            // mMaxWidth, mTapToEditOverlay and mDeleteRect are set only for editable spans; they
            // stay 0 or null otherwise.
            mMaxWidth = maxWidth;
            mTapToEditOverlay = generateTapToEditOverlay(context, b);
            // Compute where the delete button is (based on our padding, width, and height).
            // Don't forget to consider the padding!
            float left = mTapToEditOverlay.getWidth() - sInkImagePadding - sInkCloseIconWidth;
            float top = sInkImagePadding;
            float right = left + sInkCloseIconWidth;
            float bottom = top + sInkCloseIconHeight;
            // Form our delete rect.
            mDeleteRect = new RectF(left, top, right, bottom);
        }
    }

    /**
     * Generate the tap to edit overlay.
     *
     * @param context to be used to get resources required
     * @param image used to get the height/width of the "image bitmap" that we are overlaying
     * @return returns a bitmap to be used as the overlay.
     */
    @SuppressWarnings("deprecation")
    private Bitmap generateTapToEditOverlay(Context context, Bitmap image) {
        // We will use the larger of the image's width and the max we're allowed to try to fill.
        int bitmapWidth = Math.max(image.getWidth(), mMaxWidth);
        int bitmapHeight = image.getHeight();

        // Load the close bitmap
        Bitmap close = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_ink_inline_close);

        Bitmap returnedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Paint paint = new Paint();

        // This is our delete button, which is our one and only icon. We just need to put it in our
        // correct place.
        canvas.drawBitmap(close, (bitmapWidth - sInkImagePadding - close.getWidth()),
                sInkImagePadding, paint);

        // Now draw the "tap to edit" on the bottom left of the bitmap.
        // First we determine how much space our string takes up. It's easiest to
        // do this with the paint from a text view.
        int startX = (int) (sInkImageTapToEditPadding * 2);
        TextView tempTV = new TextView(context);
        tempTV.setTextColor(sBorderColor);
        tempTV.setTextAppearance(context, R.style.TextAppearance_Amazon_Light_XSmall);
        startX += (int) tempTV.getPaint().measureText(mTapToEditString);
        // Now we can just draw on the canvas. The "start" point is on the left, towards the bottom.
        canvas.drawText(mTapToEditString, sInkImageTapToEditPadding,
                bitmapHeight - sInkImageTapToEditPaddingBottom, tempTV.getPaint());

        // Now we have to draw the border. The border is rectangular and dashed. It won't go
        // around the bottom under the tap to edit string.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sBorderColor);
        paint.setStrokeWidth(sInkImageBorderStrokeWidth);
        paint.setPathEffect(new DashPathEffect(new float[] {sInkImageBorderStrokeInterval,
            sInkImageBorderStrokeInterval}, 0));
        // Now we have to draw a path for this thing, ending where the text ends.
        int leftX = 0;
        int rightX = bitmapWidth;
        int topY = 0;
        float bottomY = bitmapHeight - sInkImageBorderPadding;
        // The path contains all the points
        // where the stroke went
        Path path = new Path();
        // The border runs up the left side, across the top, down the right side, and back along
        // the bottom only to startX, leaving a gap under the label.
        path.moveTo(leftX, bottomY);
        path.lineTo(leftX, topY);
        path.lineTo(rightX, topY);
        path.lineTo(rightX, bottomY);
        path.lineTo(startX, bottomY);
        // Draw the path through which the stroke passes
        canvas.drawPath(path, paint);
        // Now that we have the completed image, return the overlay.
        return returnedBitmap;
    }

    public String getContentId() {
        return mContentId;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public String getSavedId() {
        return mSavedId;
    }

    public void setSavedId(String s) {
        mSavedId = s;
    }

    /**
     * A helpful function that computes the rect we should use for the delete overlay, without
     * modifying the rect (since we have it implemented as an offset).
     * @param offsetX pixels to offset delete rect
     * @param offsetY pixels to offset delete rect
     * @return RectF of the delete rect, or null if there is none
     */
    private RectF getDeleteRect(float offsetX, float offsetY) {
        if (mDeleteRect != null) {
            // The offset rectangle is a copy
            final RectF deleteRect = new RectF(mDeleteRect);
            // Offset the copy.
            deleteRect.offset(offsetX, offsetY);
            return deleteRect;
        } else {
            return null;
        }
    }

    /**
     * Is the point in the "hit able" area
     * @param spanX is the X location of the image on the canvas
     * @param spanY is the Y location of the image on the canvas
     * @param tapX is the X location of the tap
     * @param tapY is the Y location of the tap
     * @return true if the point is in the picture or overlay
     */
    public boolean isInHitRect(float spanX, float spanY, float tapX, float tapY) {
        // Determine the rectangle we should use.
        // The bottom and right points are if we are editable, to consider our image overlay.
        // If we are not editable there is no overlay, so don't consider it.
        int bottom = getDrawable().getIntrinsicHeight();
        // When editable, the hit area can extend past the image to the overlay width; its height
        // is always the image's.
        int right = mIsEditable ? mTapToEditOverlay.getWidth() :
                getDrawable().getIntrinsicWidth();

        // Create the rect^
        RectF rect = new RectF(spanX, spanY, spanX + right, spanY + bottom);

        // Return if the rectangle contains the tap
        return rect.contains(tapX, tapY);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
            int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        // The overlay is drawn after the image so it sits on top, with its top left at the image's
        // top left.
        if (mIsEditable && mTapToEditOverlay != null) {
            // Draw the overlay on top of the image.
            canvas.drawBitmap(mTapToEditOverlay, x, top, paint);
        }
    }

    /**
     * @param offset x, y offset translates local coordinates to different coordinates (for onTap
     * this is the pixel at 0 offset in the span).
     * @return the enum type for which area you are in, e.g. TapType.DELETE if you are on the x
     */
    public TapType getTapType(float[] offset, float tapX, float tapY) {
        RectF rect = getDeleteRect(offset[0], offset[1]);
        // Any point outside the delete rect counts as EDIT, including points outside the span;
        // NONE is never returned. offset must hold at least two values.
        return (rect != null && rect.contains(tapX, tapY)) ? TapType.DELETE : TapType.EDIT;
    }

    public boolean isEditing() {
        return mIsEditing;
    }

    public void setEditing(boolean isEditing) {
        mIsEditing = isEditing;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        int size;
        if (mIsEditable && mTapToEditOverlay != null) {
            // Get the bounds from the drawable to keep consistent with what we will draw
            Rect bounds = getDrawable().getBounds();
            if (fm != null) {
                // The span sits entirely above the baseline. For bounds.top 0 and overlay height
                // 200, ascent and top become -200 and descent and bottom become 0.
                fm.ascent = -(bounds.top + mTapToEditOverlay.getHeight());
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }
            // The width reported for layout is the overlay width, so a wide overlay reserves its
            // full width in the line.
            size = bounds.left + mTapToEditOverlay.getWidth();
        } else {
            size = super.getSize(paint, text, start, end, fm);
        }

        return size;
    }
}
