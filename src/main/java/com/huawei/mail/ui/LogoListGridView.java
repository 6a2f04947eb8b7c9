package com.huawei.mail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.baseutils.LogUtils;

public class LogoListGridView extends GridView {
    private Paint mPaint;
    public LogoListGridView(Context context) {
        super(context);
    }

    public LogoListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoListGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws a divider line under each item except those in the last row.
     * @param canvas
     */
    @Override
    protected void dispatchDraw (Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        if (childCount == 0) {
            LogUtils.w("LogoListGridView", "The child count is zore!");
            return;
        }
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // The paint is created once and reused, but its color is read again on every draw.
        mPaint.setColor(getContext().getColor(R.color.divider_light_bg));
        // Skips the children in the last row. For example, 7 children in 3 columns draw lines
        // under children 0 to 5. With no more children than columns, nothing is drawn.
        int numColumns = getNumColumns();
        int lastRowCount = (childCount % numColumns == 0) ? numColumns : childCount % numColumns;
        for (int i = 0; i < (childCount-lastRowCount); i++) {
            final View childView = getChildAt(i);

            // The line runs along the child's bottom edge, inset by its left and right padding.
            canvas.drawLine(childView.getLeft() + childView.getPaddingLeft(), childView.getBottom(),
                childView.getRight() - childView.getPaddingRight(), childView.getBottom(), mPaint);
        }
    }
}
