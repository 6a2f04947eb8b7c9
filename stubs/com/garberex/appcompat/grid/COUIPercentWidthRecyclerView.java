// Stand-in for COUI's COUIPercentWidthRecyclerView (vendor UI library, served by no registry): a list that indents
// its content to the responsive grid on wide windows unless the indent is switched off.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    private boolean percentIndentEnabled = true;

    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPercentIndentEnabled() {
        return percentIndentEnabled;
    }

    public void setPercentIndentEnabled(boolean enabled) {
        percentIndentEnabled = enabled;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int widthDp = (int) (getMeasuredWidth() / getResources().getDisplayMetrics().density);
        int indent = percentIndentEnabled && widthDp >= 840 ? getMeasuredWidth() / 6
                : percentIndentEnabled && widthDp >= 600 ? getMeasuredWidth() / 8 : 0;
        if (getPaddingStart() != indent || getPaddingEnd() != indent) {
            setPaddingRelative(indent, getPaddingTop(), indent, getPaddingBottom());
        }
    }
}
