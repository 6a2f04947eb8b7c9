/*
 * Gives a button whose value snaps to one of five text sizes spaced SIZE_DELTA apart, starting
 * SIZE_DELTA below the editor's text size, with a popup that draws the title once at each size.
 * getStartSize caches the editor's size on first use and throws unless the toolbar and its
 * RichEditText are linked, so setValue and the popup need that link first. The popup splits its
 * width into five equal slots: a touch writes the slot's size into the button's mValue, redraws
 * and calls the button's click listener, and hovering under touch exploration announces the slot.
 */
package com.android.email.widget.richtext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.kcp.pim.commonui.ScaleUtils;
import com.amazon.pim.utils.AccessibilityUtils;
import com.android.email.R;

/** Button to show the text size popup and set text size effect */
public class TextSizeButton extends ValueButton {

    /**
     * Gap between neighboring sizes, also the offset of the smallest size below the default.
     */
    public final static int SIZE_DELTA = 8;
    private final static int SIZE_COUNT = 5;
    /**
     * Editor text size truncated to int; zero until getStartSize first runs.
     */
    private int mDefaultSize;

    public TextSizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextSizeButton(Context context) {
        super(context);
    }

    @Override
    public int getValue() {
        // Zero means unset, so the cached default is reported.
        return mValue == 0 ? mDefaultSize : mValue;
    }

    @Override
    public void setValue(int value) {
        // With default 32 the steps are 24, 32, 40, 48 and 56. Value 35 rounds up to 40; 60 leaves
        // the loop at 48 and is capped at 56; any value up to 24 becomes 24.
        int startSize = getStartSize();
        if (value > startSize) {
            int foundSize = startSize;
            for (int i = 0; i < SIZE_COUNT - 2; i++) {
                foundSize += SIZE_DELTA;
                if (value <= foundSize) {
                    mValue = foundSize;
                    return;
                }
            }
            foundSize += SIZE_DELTA;
            mValue = foundSize;
        } else {
            mValue = startSize;
        }
    }

    private int getStartSize() {
        if (mToolbar == null || mToolbar.mRichEditText == null) {
            throw new IllegalStateException("Need to call ValueButton.setToolbar() first");
        }
        if (mDefaultSize == 0) {
            mDefaultSize = (int)mToolbar.mRichEditText.getTextSize();
        }
        return mDefaultSize - SIZE_DELTA;
    }

    private int getValueIndex() {
        // Slot of the current value, e.g. (40 - 24) / 8 = 2; hover announcements use it to mark
        // the selected size.
        return (mValue - getStartSize()) / SIZE_DELTA;
    }

    @Override
    public View getPopupView(Context context) {
        return new TextSizeView(context);
    }

    /** Text size effect view invoked by the text size effect button */
    private class TextSizeView extends View {

        /**
         * Left x of each label; filled once by onMeasure.
         */
        private int[] mTextXPos;
        /**
         * Spoken names for the five slots, indexed like mTextXPos.
         */
        private final int[] SIZE_RES_ID = new int[] {
                R.string.tte_text_size1, R.string.tte_text_size2, R.string.tte_text_size3,
                R.string.tte_text_size4, R.string.tte_text_size5
        };

        private int mMeasuredWidth = -1;
        private int mMeasuredHeight = -1;
        private final Paint mPaint = new Paint();
        /**
         * Last announced slot, so hovering within one slot announces it only once.
         */
        private int mPrevHoverPos = -1;

        private String mTitle;
        private int mSelectionColor;
        private int mMargin;
        private int mPadding;

        public TextSizeView(Context context) {
            super(context);

            Resources res = context.getResources();
            mMargin = ScaleUtils.getScaledPixelSize(res, R.dimen.textsize_button_margin);
            mPadding = ScaleUtils.getScaledPixelSize(res, R.dimen.textsize_button_padding);
            mSelectionColor = res.getColor(R.color.rich_text_selection_color);
            mTitle = res.getString(R.string.toolbar_button_text_size);
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setAntiAlias(true);
        }

        @Override protected void onDraw(Canvas canvas) {
            final int startSize = getStartSize();
            // Every label shares a baseline at half the measured height.
            final int textYPos = mMeasuredHeight >> 1;
            for (int i = 0, size = startSize; i < SIZE_COUNT; i++, size += SIZE_DELTA) {
                // The label whose size equals mValue is highlighted; when mValue is zero none
                // match.
                mPaint.setColor(size == mValue ? mSelectionColor : Color.BLACK);
                mPaint.setTextSize(size);
                canvas.drawText(mTitle, mTextXPos[i], textYPos, mPaint);
            }
        }

        /**
         * Each label is placed at xPos, then xPos grows by padding plus that label's width, with
         * margins at both ends. Height is twice the margin plus the last, largest label's text
         * width. The given measure specs are ignored.
         */
        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Item positions and the view size are computed once, on the first measure
            if (mTextXPos == null) {
                mTextXPos = new int[SIZE_COUNT];
                int startSize = getStartSize();
                int xPos = mMargin;
                for (int i = 0; i < SIZE_COUNT; i++) {
                    mPaint.setTextSize(startSize);
                    final int textWidth = (int) mPaint.measureText(mTitle);
                    mTextXPos[i] = xPos;
                    xPos += mPadding + textWidth;
                    if (i == SIZE_COUNT - 1) {
                        xPos += mMargin;
                        mMeasuredWidth = xPos;
                        mMeasuredHeight = mMargin + textWidth + mMargin;
                    }
                    startSize += SIZE_DELTA;
                }
            }
            setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
        }

        private int getItemSelected(float x, float y) {
            // Slots are equal width even though labels differ: width 500 gives 100 per slot, so x
            // 250 picks slot 2.
            final double itemWidth = mMeasuredWidth / (double)SIZE_COUNT;
            return (int) (x / itemWidth);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final int pos = getItemSelected(event.getX(), event.getY());
                if (pos >= 0 && pos < SIZE_COUNT && TextSizeButton.this.mOnClickListener != null) {
                    // Slot 2 with start 24 gives 24 + 2 * 8 = 40.
                    mValue = getStartSize() + pos * SIZE_DELTA;
                    invalidate();
                    // Invoke the callback
                    TextSizeButton.this.mOnClickListener.onClick(TextSizeButton.this);
                    return true;
                }
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean onHoverEvent(MotionEvent event) {
            // Hover is handled only while touch exploration is on; the event then goes to super.
            if (AccessibilityUtils.isTouchToExploreEnabled(mContext)) {
                final int pos = getItemSelected(event.getX(), event.getY());
                if (mPrevHoverPos != pos && pos >= 0 && pos < SIZE_COUNT) {
                    mPrevHoverPos = pos;
                    final String sizeStr = TextSizeButton.this.mResources.getString(SIZE_RES_ID[pos]);
                    // Announces the slot's name and whether it is the current size.
                    createAndSendAccessibilityEvent(sizeStr, pos == getValueIndex());
                }
            }
            return super.onHoverEvent(event);
        }
    }
}
