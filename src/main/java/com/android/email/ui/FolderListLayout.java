/*
 * Sizes a folder list pane to a fixed width, read from a dimension resource at construction, and
 * takes its height from the parent. It also resets its background on each measure pass according
 * to screen size.
 */
package com.android.email.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;

public class FolderListLayout extends FrameLayout {

    private int paneWidth;

    public FolderListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paneWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.pane_defalut_width);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(paneWidth, height);
        // Children are measured against an exact spec of paneWidth, so the pane ignores whatever
        // width the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(paneWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec);
        // Small screens get a theme attribute colour, while large screens get a fixed resource
        // colour.
        if (!ScreenUtils.isLargeScreen(getContext())) {
            setBackgroundColor(COUIContextUtil.getAttrColor(getContext(),
                    com.oplus.sauaar.R.attr.couiColorSurfaceWithCard));
        } else {
            setBackgroundColor(ResourcesUtils.getColor(R.color.common_bg_color));
        }
    }

}
