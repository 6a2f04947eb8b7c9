/*
 * Lays its children out as a grid of square tiles, fitting as many columns as the width allows.
 * onMeasure picks the column count from the available width and a minimum tile size, measures
 * every child to its column, and stores columnCount. onLayout then uses that count to wrap the
 * children into rows, left to right.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.email.R;

public class AttachmentTileGrid extends FrameLayout {

    private final int minTileSize;
    private int columnCount;

    public AttachmentTileGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTileSize = context.getResources().getDimensionPixelSize(R.dimen.attachment_tile_min_size);
    }

    private void layoutChildren() {
        int rowX = 0;
        int rowY = 0;

        final int childCount = getChildCount();
        boolean firstIteration = true;
        for (int i = 0; i < childCount; i++) {
            final View v = getChildAt(i);
            final int w = v.getMeasuredWidth();
            final int h = v.getMeasuredHeight();
            // A new row starts at every index that is a multiple of columnCount, except 0; any
            // other tile sits right after the previous child. With 3 columns, children 3 and 6
            // wrap back to x = 0.
            if (firstIteration || (i%columnCount != 0)) {
                // This column is part of current row.
                final int prevW = (i == 0) ? 0 : getChildAt(i - 1).getMeasuredWidth();
                rowX = rowX + prevW;
            } else {
                // This column is part of next row.
                rowY = rowY + h;
                rowX = 0;
            }
            v.layout(rowX, rowY, rowX + w, rowY + h);
            firstIteration = false;
        }
    }

    private void measureGrid(int widthMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        if (childCount == 0) {
            setMeasuredDimension(availableWidth, 0);
            return;
        }
        final int columnWidth;
        int widthDelta;
        // Example: 1000 px wide with a 300 px minimum gives 3 columns of 333 px and a remainder of
        // 1, so tiles in the first column get 334 px.
        columnCount = availableWidth / minTileSize;
        // A width narrower than one minimum tile still yields a single column, so the divisions
        // below never divide by zero.
        if (columnCount == 0) {
            columnCount = 1;
        }
        columnWidth = availableWidth / columnCount;
        widthDelta = availableWidth - columnCount * columnWidth;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int width = columnWidth;
            // Distribute the remaining width among all columns on the left.
            if (i % columnCount < widthDelta) {
                width++;
            }
            int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeight =  MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
            // Force the item height same as column width.
            child.measure(childWidth, childHeight);
        }
        // Ceiling division: 7 children in 3 columns give 6 / 3 + 1 = 3 rows.
        int rowCount = ((childCount - 1) / columnCount) + 1;
        // Each row's height is the square tile size plus the first child's bottom padding.
        int padding = getChildAt(0).getPaddingBottom();
        int availableHeight = (columnWidth + padding) * rowCount;
        setMeasuredDimension(availableWidth, availableHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureGrid(widthMeasureSpec);
    }

    /**
     * Accessibility events are not sent from this view.
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        return;
    }
}
