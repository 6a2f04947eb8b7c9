/*
 * Places children left to right and starts a new row when the next child would pass the available
 * width. onMeasure counts the rows and records the tallest child in mLineHeight. onLayout then
 * uses that as the height of every row and centres each child vertically within it. Spacing comes
 * from XML attributes, from dimension-resource defaults or from the setters.
 */
package com.android.common.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
	
    /**
     * Gaps in pixels between children in a row and between rows; the setters only assign, so
     * callers must request a new layout themselves.
     */
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /**
     * Tallest child from the last onMeasure; onLayout relies on it, so measuring must come before
     * layout.
     */
    private int mLineHeight;

    public FlowLayout(Context context) {
        // Without attributes both spacings stay 0.
        super(context);
    }
    
    public FlowLayout(Context context, AttributeSet atts) {
        super(context, atts);
        initFromAttributeSet(context, atts);
    }

    public FlowLayout(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        initFromAttributeSet(context, atts);
    }
    
    /** Read the layout attributes from the inflation context. */
    private void initFromAttributeSet(Context context, AttributeSet atts) {
    	final Resources res = context.getResources();
        // Index 0 is the horizontal and 1 the vertical spacing, each falling back to a dimension
        // resource, both scaled by font scale; the array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(atts, R.styleable.FlowLayout_attributes);
        mHorizontalSpacing = ContactUtilsImpl.getScaledPixelSize(a, 0, 
                ContactUtilsImpl.getScaledPixelSize(res, R.dimen.flowlayout_default_horz_spacing));
        mVerticalSpacing = ContactUtilsImpl.getScaledPixelSize(a, 1, 
                ContactUtilsImpl.getScaledPixelSize(res, R.dimen.flowlayout_default_vert_spacing));
        a.recycle();
    }

    public void setVerticalSpacing(int spacing) {
        mVerticalSpacing = spacing;
    }
    
    public void setHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize, heightSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        assert widthMode != MeasureSpec.UNSPECIFIED;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        // Content area without padding; children are measured and wrapped against this width.
        widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int childHeightMeasureSpec;
        // Children are capped in height only when the parent caps it; width is always at most the
        // content width.
        if (heightMode == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);

        int lineHeight = 0;
        int xpos = 0;
        // Starts at 1, so even a layout with no visible children reports one row.
        int lineCnt = 1;
        
        final int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            final int childw = child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // Example with width 300, spacing 10 and three 120px children: xpos goes 0 to 130 to
            // 250 (fits), then 260 + 120 = 380 > 300 wraps, giving lineCnt 2.
            if (xpos + childw > widthSize) {
                xpos = 0;
                lineCnt ++;
            }
            xpos += childw + mHorizontalSpacing;
        }
        
        mLineHeight = lineHeight;

        // Example: line height 40, vertical spacing 8, 2 rows and no padding give 48 * 2 - 8 = 88.
        int newHeight = (mLineHeight + mVerticalSpacing) * lineCnt - mVerticalSpacing + 
            getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            // never grow past the size offered by the parent
            final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // An exact height takes the offered size as is, once the children are measured.
            newHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Width is always the offered size, whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), newHeight);
    }
    
    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The unqualified LayoutParams resolves to ViewGroup.LayoutParams, so the default is a 1x1
        // pixel size, and checkLayoutParams accepts any layout params.
        return new LayoutParams(1, 1);
    }
    
    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int cnt = getChildCount();
        final int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < cnt; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            final int childw = child.getMeasuredWidth();
            final int childh = child.getMeasuredHeight();
            // Centres the child in its row: line height 40 and child height 30 give offset 5.
            final int offset = (mLineHeight - childh)/2;
            // Same wrap test as onMeasure, but positions start at the left padding and are
            // compared with the full width r - l.
            if (xpos + childw > width) {
                xpos = getPaddingLeft();
                ypos += mLineHeight + mVerticalSpacing;
            }
            child.layout(xpos, ypos + offset, xpos + childw, ypos + childh + offset);
            xpos += childw + mHorizontalSpacing;
        }
    }
}
