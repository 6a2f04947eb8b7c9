/*
 * A GridView that measures tall enough for all its rows, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.velberia.info.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class UnScrollableGridView extends GridView{
    public UnScrollableGridView(Context context) {
        super(context);
    }

    public UnScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * MAX_VALUE shifted right by 2 is the largest size a measure spec can carry; with AT_MOST, the
     * grid takes the full height of its content.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
          // 设置不滚动  
          int expandSpec = View.MeasureSpec.makeMeasureSpec(  
             Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }
}
