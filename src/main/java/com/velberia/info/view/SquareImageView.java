/*
 * An ImageView whose measured height always equals its measured width.
 */
package com.velberia.info.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec only affects the superclass pass; a measured width of 300 gives 300 by
        // 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置控件为正方形
        setMeasuredDimension(getMeasuredWidth(),
                getMeasuredWidth());
    }
    
}
