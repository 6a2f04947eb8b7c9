/*
 * A value button whose popup is a single horizontal strip of colour squares. getPopupView builds a
 * ColorPickerView, which loads the colour and name arrays into the enclosing button the first time
 * and sizes itself from scaled dimension resources. onDraw outlines the square matching the
 * inherited mValue. A touch-down maps its x position to a square, stores that colour in mValue and
 * notifies the click listener. With touch-to-explore on, hovering announces the colour's name and
 * whether it is the current one.
 */
package com.android.email.widget.richtext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.kcp.pim.commonui.ScaleUtils;
import com.amazon.pim.utils.AccessibilityUtils;
import com.android.email.R;

/**
 * This class represents the button widget used to open the color picker.
 */
public class ColorPickerButton extends ValueButton {
    
    /**
     * Held by the button rather than the popup view, so every popup built later reuses the arrays
     * loaded by the first one.
     */
    private int[] mColors;
    /**
     * Read by the same index as mColors when a hovered square is announced.
     */
    private String[] mColorNames;
    private int mSelectionColor;
    
    private class ColorPickerView extends View {
        private final Paint mPaint = new Paint();
        private final Paint mBorderPaint = new Paint();
        private int mBlockSize;
        private int mBlockMargin;
        private int mPadding;
        private int mPrevHoverPos = -1;
        private int mMeasuredWidth = -1;
        private int mMeasuredHeight = -1;
        private Context mContext;

        public ColorPickerView(Context context) {
            super(context);
            mContext = context;
            
            final Resources res = context.getResources();
            // Both arrays load only while mColors is null, so resources are read once per button.
            if (mColors == null) {
                mColors = loadColors(context, R.array.colorpicker_colors);
                mColorNames = res.getStringArray(R.array.colorpicker_color_names);
            }
            mSelectionColor = res.getColor(R.color.rich_text_selection_color);
            mPadding = ScaleUtils.getScaledPixelSize(res, R.dimen.colorpicker_button_padding);
            mBlockSize = ScaleUtils.getScaledPixelSize(res, R.dimen.colorpicker_block_width);
            mBlockMargin = ScaleUtils.getScaledPixelSize(res, R.dimen.colorpicker_block_margin);
            // Example: padding 8, block 40 and five colours give a width of 8 + 200 + 8 = 216.
            mMeasuredWidth = mPadding + (mBlockSize * mColors.length) + mPadding;
            mMeasuredHeight = mPadding + mBlockSize + mPadding;
            mBorderPaint.setStyle(Paint.Style.STROKE);
        }

        @SuppressWarnings("boxing")
        @Override
        protected void onDraw(Canvas canvas) {
            int x = mBlockMargin;
            int y = mBlockMargin;
            // Squares shrink by the margin on both sides while x still advances a full block.
            // Example: block 40 and margin 4 give 32-pixel squares with an 8-pixel gap.
            int blockWidth = mBlockSize - mBlockMargin - mBlockMargin;
            for (Integer color : mColors) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(color);
                canvas.drawRect(x, y, (x + blockWidth), (y + blockWidth), mPaint);
                // The square equal to mValue gets a 4-pixel border in the selection colour. Every
                // other square gets a 1-pixel grey border.
                mBorderPaint.setColor(color == mValue ? mSelectionColor : Color.GRAY);
                mBorderPaint.setStrokeWidth(color == mValue ? 4 : 1);
                canvas.drawRect(x, y, (x + blockWidth), (y + blockWidth), mBorderPaint);
                x += mBlockSize;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
        }
        
        /**
         * Only x is used. Example: x = 95 with 40-pixel blocks gives index 2.
         */
        private int getItemSelected(float x, float y) {
            return (int) (x / mBlockSize);
        }
    
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int pos = getItemSelected(event.getX(), event.getY());
                // A touch past the last square fails this check and falls through to the default
                // handling.
                if (pos < mColors.length) {
                    mValue = mColors[pos];
                    invalidate();
                    // mValue is set before the listener runs, so the listener sees the new colour.
                    mOnClickListener.onClick(ColorPickerButton.this);
                    return true;
                }
            }
            return super.onTouchEvent(event);
        }
        
        @Override
        public boolean onHoverEvent(MotionEvent event) {
            if (AccessibilityUtils.isTouchToExploreEnabled(mContext)) {
                int pos = getItemSelected(event.getX(), event.getY());
                // mPrevHoverPos stops the same square from being announced again while the pointer
                // moves within it.
                if (mPrevHoverPos != pos && pos >= 0 && pos < mColorNames.length) {
                    mPrevHoverPos = pos;
                    createAndSendAccessibilityEvent(mColorNames[pos], mValue == mColors[pos]);
                }
            }
            return super.onHoverEvent(event);
        }
    }

    public ColorPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerButton(Context context) {
        super(context);
    }

    @Override
    public View getPopupView(Context context) {
        return new ColorPickerView(context);
    }

    /**
     * Reads each array entry as a colour, falling back to transparent. The TypedArray is recycled
     * once all entries are copied into the plain int array.
     */
    static int[] loadColors(Context context, int resID) {
        TypedArray ta = context.getResources().obtainTypedArray(resID);
        int[] colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, Color.TRANSPARENT);
        }
        ta.recycle();
        return colors;
    }
}
