/*
 * Measures a date cell so it is at least square: the width is the offered width capped at a
 * dimension resource, and the height is the visible children's heights plus vertical padding,
 * raised to the width when smaller.
 */
package miuix.pickerwidget.widget.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import pickerres.R;

class CalendarSingleDateContainer extends LinearLayout {
    private int maxContainerWidth;

    public CalendarSingleDateContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readWidthResource(context);
    }

    private void readWidthResource(Context context) {
        maxContainerWidth = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_child_container_width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int containerWidth;
        int totalChildHeight;
        containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        totalChildHeight = getPaddingBottom() + getPaddingTop();
        int index = 0;
        while (index < getChildCount()) {
            View child = getChildAt(index);

            if (child.getVisibility() != GONE) {

                // GONE children are neither measured nor counted.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                totalChildHeight += child.getMeasuredHeight();
            }
            index++;
        }

        // Example: an offered width of 200 with a cap of 120 and children totalling 80 gives 120
        // by 120; children totalling 150 give 120 by 150.
        if (containerWidth > maxContainerWidth) {
            containerWidth = maxContainerWidth;
        }
        if (totalChildHeight < containerWidth) {
            totalChildHeight = containerWidth;
        }
        setMeasuredDimension(containerWidth, totalChildHeight);
    }
}
