/*
 * A LinearLayout that, while collapsed, caps its measured height at a default height plus vertical
 * padding and lays its children out within that height; when expanded it measures and lays out
 * like a plain LinearLayout. setExpanded requests a new layout only when the state actually
 * changes.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.email.R;

public class ExpandableView extends LinearLayout {
    private boolean expanded;
    private int defaultHeight;

    public ExpandableView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, !expanded ? t + defaultHeight : b);
    }

    /**
     * Collapsed example: a default height of 48 with 8 px top and bottom padding gives 64. Under
     * AT_MOST 50 that becomes 50, under UNSPECIFIED it stays 64, and an EXACTLY spec keeps its own
     * size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            int specMode = MeasureSpec.getMode(heightMeasureSpec);
            int specSize = MeasureSpec.getSize(heightMeasureSpec);
            if (specMode != MeasureSpec.EXACTLY) {
                int result = defaultHeight + getPaddingTop() + getPaddingBottom();
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
                specSize = result;
            }
            setMeasuredDimension(getMeasuredWidth(), specSize);
        }
    }

    public void setDefaultHeight(int height) {
        this.defaultHeight = height;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            requestLayout();
        }
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableView);
        // Falls back to 15 pixels and to not expanded when the attributes are absent.
        defaultHeight = ta.getDimensionPixelSize(0, 15);
        expanded = ta.getBoolean(1, false);
        ta.recycle();
    }
}
