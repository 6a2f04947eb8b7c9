/*
 * Draws a TextView's text turned a quarter turn, so a label runs vertically. Measuring swaps the
 * width and height specs and then the resulting size, and drawing rotates the canvas to match
 * before centring the line across the view's width.
 */
package com.android.email.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Extended class define a view that can be rotated.
 */
public class RotateTextView extends TextView {

    private final boolean mTopDown;

    public RotateTextView(Context context) {
        super(context);
        // The Samsung hover pop-up "none" is no tooltip.
        setTooltipText(null);
        mTopDown = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed as the width so text lays out along the long side; text
        // measured 120 by 30 is then reported as 30 wide and 120 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        final CharSequence str = this.getText();
        /*
         * Do some rotation
         */
        canvas.save();
        if (mTopDown) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            // Moves the origin to the bottom-left corner and turns it counter-clockwise, so text
            // reads bottom to top.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        final Layout layout = getLayout();
        if (layout != null) {
            // With width 40, ascent -16 and descent 4, the line is 20 high, giving (40 - 20) / 2 -
            // 4 = 6.
            float offset_vertical = (getWidth() - (textPaint.descent()- textPaint.ascent())) / 2
                    - textPaint.descent();
            final float measureText = textPaint.measureText(str.toString());
            // Text longer than the rotated length shifts up by half the text size plus one pixel.
            if (measureText > getHeight()) {
                offset_vertical -= (this.getTextSize() / 2) + 1;
            }
            canvas.translate(getCompoundPaddingLeft(), offset_vertical);
            layout.draw(canvas);
        }
        // Pairs with save so the rotation does not leak into later drawing.
        canvas.restore();
    }
}
